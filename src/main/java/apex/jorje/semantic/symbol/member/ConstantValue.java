/*
 * Extracts a constant from a field's optional initializer by matching the Optional first and then
 * the expression kind. Only a literal whose value is a String is returned; an absent initializer,
 * a non-literal expression or a non-string literal all give null.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.expression.LiteralExpression;

public class ConstantValue {
    public static Object get(Optional<Expr> assignment) {
        return assignment.match(new Optional.MatchBlock<Expr, Object>() {
            @Override
            public Object _case(Optional.Some<Expr> x) {
                return x.value.match(new Expr.MatchBlockWithDefault<Object>() {
                    @Override
                    public Object _case(Expr.LiteralExpr x) {
                        Object literal = LiteralExpression.getLiteral(x);
                        return literal instanceof String ? literal : null;
                    }

                    @Override
                    protected Object _default(Expr x) {
                        return null;
                    }
                });
            }

            @Override
            public Object _case(Optional.None<Expr> x) {
                return null;
            }
        });
    }
}
