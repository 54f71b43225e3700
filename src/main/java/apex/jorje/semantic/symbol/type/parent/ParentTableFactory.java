/*
 * Builds parent tables from parents that are already known, or starts the checked calculation for
 * a declared type. The create overloads make a fresh table and resolve it at once with visibility
 * checking on, so each given parent must already be resolved, as ParentTableImpl asserts. resolve
 * runs a new calculator on the type's details, reporting into the caller's error map.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Set;

public class ParentTableFactory {

    public static ParentTable create(TypeInfo superType, TypeInfo... interfaces) {
        return create(superType, Sets.newHashSet(interfaces));
    }

    public static ParentTable create(TypeInfo superType, Set<TypeInfo> interfaces) {
        ParentTable parentTable = new ParentTableImpl();
        parentTable.resolve(superType, interfaces, true);
        return parentTable;
    }

    public static void resolve(Multimap<TypeInfo, CompilationException> errors,
                               SymbolResolver symbols,
                               TypeInfo type) {

        ParentTableCalculator calculator = new ParentTableCalculator(errors, symbols);
        calculator.resolve(type.getCodeUnitDetails());
    }
}
