/*
 * Immutable node for one key and value pair, each an Expr, with its Loc; MapLiteralCreator keeps
 * these in a GroupedList.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public final class MapLiteralKeyValue {
    public final Loc loc;
    public final Expr key;
    public final Expr value;

    public MapLiteralKeyValue(Loc loc, Expr key, Expr value) {
        this.loc = loc;
        this.key = key;
        this.value = value;
    }

    public static final MapLiteralKeyValue _MapLiteralKeyValue(Loc loc, Expr key, Expr value) {
        return new MapLiteralKeyValue(loc, key, value);
    }
}
