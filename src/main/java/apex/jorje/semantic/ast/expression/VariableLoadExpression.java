/*
 * Load form of a variable reference: it reports itself to AST visitors as a load, flags its
 * context with emitLast, and validates through VariableValidateLoadVisitor. When emitting it uses
 * whichever variable visitor the emitter currently holds, which the base emit first tries to set
 * to a load visitor for this expression.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.AbstractVariableValidationVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public class VariableLoadExpression extends AbstractVariableExpression {
    public VariableLoadExpression(
            final Expr.VariableExpr jadtVariableExpr
    ) {
        super(jadtVariableExpr);
    }

    @Override
    protected <T extends Scope> boolean subtypeVisit(AstVisitor<T> visitor, T scope) {
        return visitor.visit(this, scope);
    }

    @Override
    protected <T extends Scope> void subtypeVisitEnd(AstVisitor<T> visitor, T scope) {
        visitor.visitEnd(this, scope);
    }

    @Override
    protected void additionalContextSetup() {
        // Only loads set emitLast; stores leave it unset.
        context.emitLast = true;
    }

    @Override
    protected AbstractVariableValidationVisitor createVariableValidateVisitor(
            SymbolResolver symbols, ValidationScope scope
    ) {
        return new VariableValidateLoadVisitor(symbols);
    }

    @Override
    protected VariableVisitor<Void> getOrCreateVariableEmitVisitor(
            Emitter emitter
    ) {
        // Reuses the emitter's current visitor instead of creating a new one, unlike the store
        // form.
        return emitter.getVariableVisitor();
    }
}
