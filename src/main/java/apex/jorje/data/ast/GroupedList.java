package apex.jorje.data.ast;

import apex.jorje.data.Loc;

import java.util.List;

/**
 * A list written between delimiters in the source, such as arguments or block members; loc spans
 * the whole group.
 */
public final class GroupedList<T> {
    public final Loc loc;
    /**
     * Stored as passed, not copied. An empty group still has a loc.
     */
    public final List<T> values;

    public GroupedList(Loc loc, List<T> values) {
        this.loc = loc;
        this.values = values;
    }

    /**
     * A generic factory that keeps the element type of the list it is given.
     */
    public static final <T> GroupedList<T> _GroupedList(Loc loc, List<T> values) {
        return new GroupedList<T>(loc, values);
    }
}
