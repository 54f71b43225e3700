package apex.jorje.services.printers;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.Search;

import java.util.ArrayList;
import java.util.List;

/**
 * What printing a query or search found out: its bind expressions, and for a query the entity
 * after FROM and whether it counts or aggregates.
 */
public class PrintContext {
    /**
     * Binds accumulate across prints. Two queries printed with one context share this list, and
     * their names may repeat between them.
     */
    private final List<BindExpr> bindExprs = new ArrayList<BindExpr>();
    private FieldIdentifier entity;
    private boolean countQuery;
    private boolean aggregate;
    private Search search;

    public List<BindExpr> getBindExprs() {
        return bindExprs;
    }

    public FieldIdentifier getEntity() {
        return entity;
    }

    public boolean isCountQuery() {
        return countQuery;
    }

    public boolean isAggregate() {
        return aggregate;
    }

    public void setSearch(Search search) {
        this.search = search;
    }

    /**
     * Set when a query is printed. Printing a search leaves whatever an earlier query put here.
     */
    void setQuery(FieldIdentifier entity, boolean countQuery, boolean aggregate) {
        this.entity = entity;
        this.countQuery = countQuery;
        this.aggregate = aggregate;
    }

    /**
     * A bind of the printed query: the query text reads :name where the source had the expression.
     */
    public static class BindExpr {
        /**
         * The name without its colon, as written after ':' in the query text.
         */
        public final String name;
        public final Expr expr;

        public BindExpr(String name, Expr expr) {
            this.name = name;
            this.expr = expr;
        }
    }
}
