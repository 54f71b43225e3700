/*
 * Keeps the parser node only to report a location. Traversal visits nothing, so visitors never see
 * this node. validate always records the invalid-assignment error, and emit throws, so code
 * generation must only run on trees that passed validation.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

/**
 * Stands for an assignment target that cannot be assigned to; it always fails validation.
 */
public class IllegalStoreExpression extends Expression {
    private final Expr expr;

    public IllegalStoreExpression(Expr x) {
        expr = x;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {}

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.markInvalid(this, I18nSupport.getLabel("invalid.expression.assignment"));
    }

    @Override
    public void emit(Emitter emitter) {
        // Reaching this means code was emitted for a tree that still contained a node that can
        // never pass validation.
        throw new UnexpectedCodePathException();
    }

    @Override
    public Loc getLoc() {
        return Location.from(expr);
    }
}
