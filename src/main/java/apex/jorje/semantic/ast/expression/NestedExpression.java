/*
 * Wraps one inner expression built by the node factory. validate copies the inner type even when
 * the inner node is invalid, and setOptions forwards to both the wrapper and the inner node, so
 * checks made on either see the same options.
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

/**
 * A parenthesised expression. Its visit hook passes through to the inner expression unless a
 * visitor asks otherwise, and it passes validation, emission, location and options through to the
 * inner expression.
 */
public class NestedExpression extends Expression {

    private final Expression expression;

    public NestedExpression(Expr.NestedExpr expr) {
        this.expression = AstNodeFactory.create(expr.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // Invalidity propagates outward, but the type is still copied afterwards, even from an
        // invalid child.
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
        // Options are stored on this node as well as forwarded, so code reading options from the
        // wrapper and from the inner expression sees the same value.
        super.setOptions(options);
        expression.setOptions(options);
    }

}
