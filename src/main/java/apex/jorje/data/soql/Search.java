/*
 * A search held like Query, as text strings plus bound expressions and a location, but without a
 * from entity or the count and aggregate flags.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;

import java.util.List;

public final class Search {
    public final Loc loc;
    public final List<String> text;
    public final List<Expr> binds;

    public Search(Loc loc, List<String> text, List<Expr> binds) {
        this.loc = loc;
        this.text = text;
        this.binds = binds;
    }

    public static final Search _Search(Loc loc, List<String> text, List<Expr> binds) {
        return new Search(loc, text, binds);
    }
}
