/*
 * Immutable node for a property getter that holds its location, at most one optional modifier and
 * an optional body statement; the factory only calls the constructor.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;

public final class PropertyGetter {
    public final Loc loc;
    public final Optional<Modifier> modifier;
    public final Optional<Stmnt> stmnt;

    public PropertyGetter(Loc loc, Optional<Modifier> modifier, Optional<Stmnt> stmnt) {
        this.loc = loc;
        this.modifier = modifier;
        this.stmnt = stmnt;
    }

    public static final PropertyGetter _PropertyGetter(Loc loc, Optional<Modifier> modifier, Optional<Stmnt> stmnt) {
        return new PropertyGetter(loc, modifier, stmnt);
    }
}
