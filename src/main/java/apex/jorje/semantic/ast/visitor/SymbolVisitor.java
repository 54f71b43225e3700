package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;

/**
 * Registers each type's code unit details with the resolver before its contents are visited.
 */
public class SymbolVisitor extends AstVisitor<SymbolScope> {

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        // The return value decides whether the traversal descends into the node's children.
        scope.getSymbols().add(node.getType().getCodeUnitDetails());

        // check inner classes, methods, etc
        return true;
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        scope.getSymbols().add(node.getType().getCodeUnitDetails());

        // check inner classes, statement blocks, etc
        return true;
    }

    @Override
    public boolean visit(UserEnum node, SymbolScope scope) {
        // An enum's details are registered, but nothing nested inside it is registered here.
        scope.getSymbols().add(node.getType().getCodeUnitDetails());

        // children of an enum are not visited
        return false;
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        scope.getSymbols().add(node.getType().getCodeUnitDetails());

        // children of an interface are not visited
        return false;
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        scope.getSymbols().add(node.getType().getCodeUnitDetails());

        // keep visiting the trigger's children
        return true;
    }
}
