/*
 * Finds the constant value of a field from its optional initializer. Only a literal whose value is
 * a String is kept. A number or boolean literal, any non-literal expression, or a missing
 * initializer gives null. For example, an initializer 'abc' yields "abc", while 5 yields null.
 */
package apex.jorje.semantic.symbol.member.variable;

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
