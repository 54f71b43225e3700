/*
 * Wraps the expression built from a Java expression node and forwards validation, emission and
 * location to it; the symbol and member table passes do nothing here, so the inner expression
 * takes part only from validation on.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public class JavaExpression extends Expression {
    private final Expression expression;

    public JavaExpression(Expr.JavaExpr expr) {
        expression = AstNodeFactory.create(expr);
    }

    @Override
    public void buildSymbolTable(SymbolResolver symbols) {

    }

    @Override
    public void buildMemberTable(SymbolResolver symbols) {

    }

    @Override
    public void validate(SymbolResolver symbols) {
        expression.validate(symbols);
    }

    @Override
    public void emit(EmitContext emitter) {
        expression.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return expression.getLoc();
    }
}
