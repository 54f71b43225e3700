/*
 * Models the optional receiver in front of a dotted name: with no receiver it stands for the
 * current type through an implicit this, otherwise it wraps the receiver expression. Validation
 * must run before emit or getIdentifierContext, because it sets both the result type and the
 * identifier context that emit switches on.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public class VariableDottedExpression extends Expression {
    private final Expression expression;

    // Cache
    private IdentifierContext identifierContext;

    public VariableDottedExpression(Optional<DottedExpr> dottedExpr) {
        expression =
                dottedExpr.match(
                        new Optional.MatchBlock<DottedExpr, Expression>() {
                            @Override
                            public Expression _case(Optional.Some<DottedExpr> x) {
                                return AstNodeFactory.create(x.value.expr);
                            }

                            @Override
                            public Expression _case(Optional.None<DottedExpr> x) {
                                // A missing receiver becomes the shared NOOP expression, which
                                // validate later recognizes by identity.
                                return Expression.NOOP;
                            }
                        });
    }

    @Override
    public void buildSymbolTable(SymbolResolver symbols) {
        expression.buildSymbolTable(symbols);
    }

    @Override
    public void buildMemberTable(SymbolResolver symbols) {
        expression.buildMemberTable(symbols);
    }

    @Override
    public void validate(SymbolResolver symbols) {
        expression.validate(symbols);

        // With no receiver, the result type is the current type the resolver reports, and the name
        // is read as a member of this.
        if (expression == Expression.NOOP) {
            setType(symbols.types().current());
            identifierContext = IdentifierContext.IMPLICIT_THIS;
        } else {
            setType(expression.getType());

            // A plain variable load passes on its own identifier context, so the receiver's kind
            // follows whatever that load resolved; any other expression is treated as an object
            // value.
            if (expression instanceof VariableLoadExpression) {
                final VariableLoadExpression variableExpression = (VariableLoadExpression) expression;
                identifierContext = variableExpression.getIdentifierContext();
            } else {
                identifierContext = IdentifierContext.OBJECT;
            }
        }
    }

    @Override
    public void emit(EmitContext emitter) {
        // Only an object receiver is emitted; for an implicit this or any other context, nothing
        // is emitted here.
        switch (identifierContext) {
            case OBJECT:
                expression.emit(emitter);
                break;
            default:
                break;
        }
    }

    @Override
    public Loc getLoc() {
        return expression.getLoc();
    }

    public IdentifierContext getIdentifierContext() {
        assert (identifierContext != null);
        return identifierContext;
    }
}
