/*
 * Compiles an inline SOQL query into a database query call with its bound values. The constructor
 * prints the parsed query into a PrintContext, which collects the bind expressions, the queried
 * entity and whether it is a count query. validate and emit read that context later, so it is kept
 * in a field. validate checks the binds, resolves the entity type, types the result as Integer for
 * count queries or a List of the entity otherwise, and runs the query validator. emit pushes the
 * binds, records profiling with the raw query text, and calls the count or plain query method.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.PrinterUtil;

public class SoqlExpression extends Expression {
    private final Loc loc;
    private final String query;
    private final BindExpressionsNode bindExpression;
    private final PrintContext ctx;

    public SoqlExpression(Expr.SoqlExpr x) {
        this.loc = x.loc;
        this.query = x.rawQuery;
        PrinterFactory factory = PrinterUtil.get().getFactory();
        this.ctx = new PrintContext();
        String newQuery = factory.queryPrinter().print(x.query, this.ctx);
        this.bindExpression = new BindExpressionsNode(this.loc, newQuery, this.ctx.getBindExprs());
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            this.bindExpression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    public void validate(SymbolResolver symbols, ValidationScope scope) {
        this.bindExpression.validate(symbols, scope);
        // The entity comes from what the printer recorded. An invalid bind is reported only after
        // the type resolves and the query validator finds no errors.
        TypeInfo type = symbols.lookupTypeInfo(this.ctx.getEntity().field.value);
        if (!type.isResolved()) {
            scope.markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
        } else {
            this.setType(this.ctx.isCountQuery() ? TypeInfos.INTEGER : GenericTypeInfoFactory.createList(type));
            ErrorCollector errors = symbols.getQueryValidator().validateSoql(symbols, this.getLoc(), this.getRawQuery());
            if (!errors.isEmpty()) {
                scope.markInvalid(this, errors);
            } else {
                if (scope.isInvalid(this.bindExpression)) {
                    scope.markInvalid(this);
                }

            }
        }
    }

    public void emit(Emitter emitter) {
        this.bindExpression.emit(emitter);
        ProfilingType.SOQL.emit(emitter, this.loc, this.query);
        emitter.emit(this.loc, this.ctx.isCountQuery() ? DatabaseMethods.countQueryMap() : DatabaseMethods.queryMap());
    }

    public Loc getLoc() {
        return this.loc;
    }

    public BindExpressionsNode getBindExpression() {
        return this.bindExpression;
    }

    public String getQuery() {
        return this.query;
    }

    private String getRawQuery() {
        // The raw query keeps its brackets, which are stripped for validation: [SELECT Id FROM
        // Account] becomes SELECT Id FROM Account. The assert runs only when assertions are
        // enabled.
        assert this.query.endsWith("]") && this.query.startsWith("[");

        return this.query.substring(1, this.query.length() - 1);
    }

    public boolean isAggregateQuery() {
        return this.ctx.isAggregate();
    }
}
