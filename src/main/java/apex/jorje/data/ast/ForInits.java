/*
 * Groups a list of ForInit entries with one Optional TypeRef shared by all of them;
 * CStyleForControl holds it as its Optional inits.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;

import java.util.List;

public final class ForInits {
    public final Loc loc;
    public final Optional<TypeRef> type;
    /**
     * Stored by reference as passed, so later changes to the caller's list show through this node.
     */
    public final List<ForInit> inits;

    public ForInits(Loc loc, Optional<TypeRef> type, List<ForInit> inits) {
        this.loc = loc;
        this.type = type;
        this.inits = inits;
    }

    public static final ForInits _ForInits(Loc loc, Optional<TypeRef> type, List<ForInit> inits) {
        return new ForInits(loc, type, inits);
    }
}
