/*
 * Wraps a parenthesised expression that is the target of an assignment, building the inner node
 * through the store factory instead of the ordinary one. Traversal, validation, emission, location
 * and options are all passed to the inner node, and the wrapper never visits itself.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public class NestedStoreExpression extends Expression {
    private final Expression expression;

    public NestedStoreExpression(Expr.NestedExpr expr) {
        this.expression = AstNodeFactory.createStore(expr.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        expression.traverse(visitor, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // Validation does not return early here, so the inner type is copied even after this node
        // is marked invalid.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
        }
        setType(expression.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return expression.getLoc();
    }

    @Override
    public void setOptions(ExpressionOptions options) {
        // Options go to both nodes because emission is done entirely by the inner node.
        super.setOptions(options);
        expression.setOptions(options);
    }

}
