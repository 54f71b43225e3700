/*
 * Immutable node carrying only a Loc; _JavaRef forwards to the constructor.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public final class JavaRef {
    public final Loc loc;

    public JavaRef(Loc loc) {
        this.loc = loc;
    }

    public static final JavaRef _JavaRef(Loc loc) {
        return new JavaRef(loc);
    }
}
