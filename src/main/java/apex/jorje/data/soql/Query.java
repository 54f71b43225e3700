/*
 * A parsed SOQL query, held as its text split into strings, the bound Apex expressions, the
 * FieldIdentifier it selects from, and the count and aggregate flags.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;

import java.util.List;

public final class Query {
    public final Loc loc;
    public final List<String> text;
    public final List<Expr> binds;
    public final FieldIdentifier from;
    /**
     * count and aggregate are separate flags fixed at construction, and nothing here checks them
     * against the text.
     */
    public final boolean count;
    public final boolean aggregate;

    public Query(Loc loc, List<String> text, List<Expr> binds, FieldIdentifier from, boolean count, boolean aggregate) {
        this.loc = loc;
        this.text = text;
        this.binds = binds;
        this.from = from;
        this.count = count;
        this.aggregate = aggregate;
    }

    public static final Query _Query(Loc loc, List<String> text, List<Expr> binds, FieldIdentifier from, boolean count, boolean aggregate) {
        return new Query(loc, text, binds, from, count, aggregate);
    }
}
