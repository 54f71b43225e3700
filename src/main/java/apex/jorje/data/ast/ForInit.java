/*
 * Immutable node binding one Identifier to an Expr; EnhancedForControl holds one directly and
 * ForInits holds a list of them.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public final class ForInit {
    public final Loc loc;
    public final Identifier name;
    public final Expr expr;

    public ForInit(Loc loc, Identifier name, Expr expr) {
        this.loc = loc;
        this.name = name;
        this.expr = expr;
    }

    public static final ForInit _ForInit(Loc loc, Identifier name, Expr expr) {
        return new ForInit(loc, name, expr);
    }
}
