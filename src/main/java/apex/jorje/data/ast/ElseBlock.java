/*
 * Immutable node for an else branch, holding its source location and the single statement that
 * forms its body.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public final class ElseBlock {
    public final Loc loc;
    public final Stmnt stmnt;

    public ElseBlock(Loc loc, Stmnt stmnt) {
        this.loc = loc;
        this.stmnt = stmnt;
    }

    public static final ElseBlock _ElseBlock(Loc loc, Stmnt stmnt) {
        return new ElseBlock(loc, stmnt);
    }
}
