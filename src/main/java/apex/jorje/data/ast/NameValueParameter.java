/*
 * Immutable node for one name and value pair, an Identifier and an Expr with their Loc;
 * NameValueCreator keeps these in a GroupedList.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public final class NameValueParameter {
    public final Loc loc;
    public final Identifier name;
    public final Expr value;

    public NameValueParameter(Loc loc, Identifier name, Expr value) {
        this.loc = loc;
        this.name = name;
        this.value = value;
    }

    public static final NameValueParameter _NameValueParameter(Loc loc, Identifier name, Expr value) {
        return new NameValueParameter(loc, name, value);
    }
}
