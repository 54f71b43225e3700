/*
 * Immutable node pairing a source location with one expression, built directly or through the
 * forwarding factory.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public final class DottedExpr {
    public final Loc loc;
    public final Expr expr;

    public DottedExpr(Loc loc, Expr expr) {
        this.loc = loc;
        this.expr = expr;
    }

    public static final DottedExpr _DottedExpr(Loc loc, Expr expr) {
        return new DottedExpr(loc, expr);
    }
}
