/*
 * For each class, anonymous class, enum, interface and trigger node, this resolves the parents of
 * the node's type against the symbols of the current scope through ParentTableFactory. It then
 * hands the errors recorded for that type to the node. One error multimap is shared by every visit
 * of this instance. Resolution must write into it before the node's errors are read back by type.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

/**
 * Responsible for resolving the parents of a TypeInfo and storing them on respective TypeInfo that is being visited.
 * Any errors generated from parent resolution to a symbol scope are added to the compilation units.
 */
public class ParentVisitor extends AstVisitor<SymbolScope> {
    /**
     * Keyed by the type whose parents were resolved; an ArrayListMultimap keeps every error for a
     * key in insertion order, and get on a key with no errors yields an empty collection rather
     * than null.
     */
    private final Multimap<TypeInfo, CompilationException> errors = ArrayListMultimap.create();

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        ParentTableFactory.resolve(errors, scope.getSymbols(), node.getType());
        // Only the errors filed under this node's own type are passed on; anything resolution
        // filed under other keys stays in the map.
        node.getErrors().add(errors.get(node.getType()));
        return true;
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        ParentTableFactory.resolve(errors, scope.getSymbols(), node.getType());
        node.getErrors().add(errors.get(node.getType()));
        return true;
    }

    @Override
    public boolean visit(UserEnum node, SymbolScope scope) {
        ParentTableFactory.resolve(errors, scope.getSymbols(), node.getType());
        node.getErrors().add(errors.get(node.getType()));
        return true;
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        ParentTableFactory.resolve(errors, scope.getSymbols(), node.getType());
        node.getErrors().add(errors.get(node.getType()));
        return true;
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        ParentTableFactory.resolve(errors, scope.getSymbols(), node.getType());
        node.getErrors().add(errors.get(node.getType()));
        return true;
    }
}
