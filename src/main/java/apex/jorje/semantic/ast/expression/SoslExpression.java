/*
 * Models a SOSL search expression in the syntax tree. The constructor keeps the bracketed query
 * text and also prints the parsed search through a print context, which collects the bind
 * expressions into a BindExpressionsNode. Validation checks the query text first, then the binds,
 * and only then sets the result type. Emission pushes the bind values, then the profiling record
 * for the query, then the search call.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SearchMethods;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.PrinterUtil;

public class SoslExpression extends Expression {
    private final Loc loc;
    private final String query;
    private final BindExpressionsNode bindExpression;

    public SoslExpression(Expr.SoslExpr x) {
        this.loc = x.loc;
        this.query = x.rawQuery;

        PrinterFactory factory = PrinterUtil.get().getFactory();
        // The context must be given the search before printing, and getBindExprs is read only
        // after print has run, because printing is what fills the context with bind expressions.
        PrintContext ctx = new PrintContext();
        ctx.setSearch(x.search);

        String newQuery = factory.searchPrinter().print(x.search, ctx);
        bindExpression = new BindExpressionsNode(loc, newQuery, ctx.getBindExprs());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Bind expressions are visited only when the visitor accepts this node, but visitEnd runs
        // either way.
        if (visitor.visit(this, scope)) {
            bindExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        ErrorCollector expressionErrors =
                symbols.getQueryValidator().validateSosl(symbols, getLoc(), getRawQuery());

        // Returning here means binds are never validated when the query text itself is rejected.
        if (!expressionErrors.isEmpty()) {
            scope.markInvalid(this, expressionErrors);
            return;
        }

        bindExpression.validate(symbols, scope);

        // An invalid bind makes the whole search invalid without adding a message of its own,
        // since the bind already carries its errors.
        if (scope.isInvalid(bindExpression)) {
            scope.markInvalid(this);
            return;
        }

        // The type is set before the second query check, so this node keeps its list-of-lists type
        // even if that check then marks it invalid.
        setType(ReifiedTypeInfos.SOBJECT_LIST_LIST);

        expressionErrors.add(
                symbols.getQueryValidator().validateSosl(symbols, getLoc(), getRawQuery()));
        if (!expressionErrors.isEmpty()) {
            scope.markInvalid(this, expressionErrors);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Bind values are emitted first so they are already on the stack when the search call
        // runs.
        bindExpression.emit(emitter);
        ProfilingType.SOSL.emit(emitter, loc, query);
        emitter.emit(loc, SearchMethods.queryMap());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public String getQuery() {
        return query;
    }

    private String getRawQuery() {
        // The stored query keeps its surrounding brackets; for example "[FIND 'a']" yields "FIND
        // 'a'". The assert only runs when assertions are enabled.
        assert query.startsWith("[") && query.endsWith("]");
        return query.substring(1, query.length() - 1);
    }
}
