/*
 * Resolves the types of members, parameters and modifiers as a traversal carrying a SymbolScope
 * reaches them, so each resolve sees the enclosing types and locals that the scope has pushed.
 * Properties, fields, parameters and annotations resolve on entry, while modifiers and methods
 * resolve on exit. Every other node is descended into.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.Modifiers;

public class TypeResolveVisitor extends AstVisitor<SymbolScope> {

    @Override
    public boolean visit(Property node, SymbolScope scope) {
        node.resolve(scope.getSymbols());
        return true;
    }

    @Override
    public boolean visit(Field node, SymbolScope scope) {
        node.resolve(scope.getSymbols());
        return true;
    }

    @Override
    public boolean visit(Method node, SymbolScope scope) {
        // Returning true lets the parameters and modifiers inside the method resolve before the
        // method itself resolves in visitEnd.
        return true;
    }

    // a method is resolved only after its children have been visited
    @Override
    public void visitEnd(Method node, SymbolScope scope) {
        node.resolve(scope.getSymbols());
    }

    @Override
    public boolean visit(Parameter node, SymbolScope scope) {
        node.resolve(scope.getSymbols());
        return true;
    }

    @Override
    public boolean visit(Annotation node, SymbolScope scope) {
        // Annotations and their parameters resolve without the symbol context.
        node.resolve();
        return true;
    }

    @Override
    public boolean visit(AnnotationParameter node, SymbolScope scope) {
        node.resolve();
        return true;
    }

    @Override
    public void visitEnd(Modifiers node, SymbolScope scope) {
        node.resolve();
    }

    @Override
    protected boolean defaultVisit() {
        // Any node without an override here is descended into, so members nested at any depth are
        // still reached.
        return true;
    }
}
