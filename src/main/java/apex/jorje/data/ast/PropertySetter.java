/*
 * Immutable node for a property setter with the same shape as PropertyGetter: a location, one
 * optional modifier and an optional body statement, built by a forwarding factory.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;

public final class PropertySetter {
    public final Loc loc;
    public final Optional<Modifier> modifier;
    public final Optional<Stmnt> stmnt;

    public PropertySetter(Loc loc, Optional<Modifier> modifier, Optional<Stmnt> stmnt) {
        this.loc = loc;
        this.modifier = modifier;
        this.stmnt = stmnt;
    }

    public static final PropertySetter _PropertySetter(Loc loc, Optional<Modifier> modifier, Optional<Stmnt> stmnt) {
        return new PropertySetter(loc, modifier, stmnt);
    }
}
