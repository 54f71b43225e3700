/*
 * Immutable syntax-tree node for a catch clause: its location, caught parameter and body
 * statement.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public final class CatchBlock {
    public final Loc loc;
    public final FormalParameter formalParameter;
    public final Stmnt stmnt;

    public CatchBlock(Loc loc, FormalParameter formalParameter, Stmnt stmnt) {
        this.loc = loc;
        this.formalParameter = formalParameter;
        this.stmnt = stmnt;
    }

    /**
     * Factory that only forwards to the constructor, in the _Name style the other nodes share.
     */
    public static final CatchBlock _CatchBlock(Loc loc, FormalParameter formalParameter, Stmnt stmnt) {
        return new CatchBlock(loc, formalParameter, stmnt);
    }
}
