/*
 * Wraps the optional expression before a dot. When that expression is present it is built through
 * AstNodeFactory, and traversal, validation and emission all go to it; when it is absent, the
 * shared NOOP expression takes its place. Validation gives the node the inner expression's type,
 * or the current type when there is no inner expression, and marks the node invalid when the inner
 * expression is invalid.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public class DottedExpression extends Expression {
    private final Expression expression;

    public DottedExpression(Optional<DottedExpr> dottedExpr) {
        this.expression =
                dottedExpr.match(
                        new Optional.MatchBlock<DottedExpr, Expression>() {
                            @Override
                            public Expression _case(Optional.Some<DottedExpr> x) {
                                return AstNodeFactory.create(x.value.expr);
                            }

                            @Override
                            public Expression _case(Optional.None<DottedExpr> x) {
                                return NOOP;
                            }
                        });
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The inner expression is visited only when the visitor's visit returns true, but visitEnd
        // always runs.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
            return;
        }

        // NOOP is compared by identity, so only the shared instance selects the current type.
        setType(expression == NOOP ? symbols.types().currentType() : expression.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        this.expression.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        // With no inner expression, the location comes from NOOP.
        return this.expression.getLoc();
    }

    public boolean isNoop() {
        return this.expression == NOOP;
    }

    public Expression getExpression() {
        return expression;
    }
}
