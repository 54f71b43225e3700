/*
 * Immutable node for one guarded branch: the condition Expr, the Stmnt it controls and its Loc;
 * the factory only calls the constructor.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public final class IfBlock {
    public final Loc loc;
    public final Expr expr;
    public final Stmnt stmnt;

    public IfBlock(Loc loc, Expr expr, Stmnt stmnt) {
        this.loc = loc;
        this.expr = expr;
        this.stmnt = stmnt;
    }

    public static final IfBlock _IfBlock(Loc loc, Expr expr, Stmnt stmnt) {
        return new IfBlock(loc, expr, stmnt);
    }
}
