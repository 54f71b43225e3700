/*
 * Immutable node holding a Loc and the single Stmnt of a finally clause; _FinallyBlock only
 * forwards to the constructor.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public final class FinallyBlock {
    public final Loc loc;
    public final Stmnt stmnt;

    public FinallyBlock(Loc loc, Stmnt stmnt) {
        this.loc = loc;
        this.stmnt = stmnt;
    }

    public static final FinallyBlock _FinallyBlock(Loc loc, Stmnt stmnt) {
        return new FinallyBlock(loc, stmnt);
    }
}
