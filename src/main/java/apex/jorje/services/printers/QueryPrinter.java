package apex.jorje.services.printers;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.Search;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Prints a query or search with each bind rewritten as :name, the name unique within the query,
 * and records each name with its expression in the context.
 */
class QueryPrinter {
    static final Printer<Query> QUERY = new Printer<Query>() {
        @Override
        public String print(Query x, PrintContext ctx) {
            ctx.setQuery(x.from, x.count, x.aggregate);
            return rewrite(x.text, x.binds, ctx);
        }
    };

    static final Printer<Search> SEARCH = new Printer<Search>() {
        @Override
        public String print(Search x, PrintContext ctx) {
            return rewrite(x.text, x.binds, ctx);
        }
    };

    private QueryPrinter() {
    }

    private static String rewrite(List<String> text, List<Expr> binds, PrintContext ctx) {
        Set<String> used = new HashSet<String>();
        StringBuilder sb = new StringBuilder();
        // Piece i is paired with bind i. Pieces past the last bind are copied unchanged, and binds
        // past the last piece are never written.
        for (int i = 0; i < text.size(); i++) {
            String piece = text.get(i);
            if (i < binds.size()) {
                Expr bind = binds.get(i);
                String name = nameOf(bind, used);
                // The piece may or may not end with the bind's colon; it is written once here.
                sb.append(piece.replaceFirst(":\\s*$", "")).append(':').append(name);
                ctx.getBindExprs().add(new PrintContext.BindExpr(name, bind));
            } else {
                sb.append(piece);
            }
        }
        // For example, "[SELECT Id FROM Account WHERE Name = :acct]" becomes "SELECT Id FROM
        // Account WHERE Name = :acct". Only one outer bracket pair is removed.
        String query = sb.toString().trim();
        if (query.startsWith("[") && query.endsWith("]")) {
            query = query.substring(1, query.length() - 1).trim();
        }
        return query;
    }

    /**
     * A bind of a plain variable keeps the variable's name; any other, or a name already taken,
     * is named bind0, bind1 ...
     */
    private static String nameOf(Expr bind, Set<String> used) {
        if (bind instanceof Expr.VariableExpr) {
            Expr.VariableExpr variable = (Expr.VariableExpr) bind;
            // A dotted or multi-part variable such as a.b gets a generated name.
            if (variable.names.size() == 1 && !(variable.dottedExpr instanceof Optional.Some)) {
                String name = variable.names.get(0).value;
                // Names are compared lowercased in Locale.ROOT, so acct and Acct cannot both be
                // used. A variable called Bind0 also takes bind0.
                if (used.add(name.toLowerCase(Locale.ROOT))) {
                    return name;
                }
            }
        }
        // Ends, because each name tried is new and used is finite.
        for (int i = 0; ; i++) {
            String name = "bind" + i;
            if (used.add(name)) {
                return name;
            }
        }
    }
}
