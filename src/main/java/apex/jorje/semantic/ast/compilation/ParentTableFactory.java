/*
 * Builds parent tables either straight from given parents or by running the checking calculator on
 * a user type.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ParentTable;
import apex.jorje.semantic.symbol.type.ParentTableImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Multimap;

import java.util.Set;

/**
 * Creates and resolves parent tables
 */
public class ParentTableFactory {
    /**
     * Declares the given parents as they are, with none of the calculator's checks.
     */
    public static ParentTable create(TypeInfo superType, Set<TypeInfo> interfaces) {
        ParentTable table = new ParentTableImpl();
        table.resolve(superType, interfaces);
        return table;
    }

    /**
     * A new calculator per call starts with an empty visited set and a cleared cycle flag; errors
     * go into the caller's multimap.
     */
    public static void resolve(Multimap<TypeInfo, CompilationException> errors, SymbolResolver symbols, UserTypeInfo type) {
        final ParentTableCalculator calculator = new ParentTableCalculator(errors, symbols);
        calculator.resolve(type);
    }
}
