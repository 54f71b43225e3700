/*
 * Store form of a variable reference: it reports itself to AST visitors as a store and copies the
 * initial-store option into its context. It validates through VariableValidateStoreVisitor, which,
 * unlike the load visitor, also receives the validation scope. It emits through a new
 * VariableEmitStoreVisitor on each call, so it does not depend on the emitter's current visitor.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.AbstractVariableValidationVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableEmitStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public class VariableStoreExpression extends AbstractVariableExpression {
    public VariableStoreExpression(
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
        // Runs after the base context is built; the flag comes from this node's options, not from
        // the variable.
        context.isInitialStore = getOptions().isInitialStore;
    }

    @Override
    protected AbstractVariableValidationVisitor createVariableValidateVisitor(
            SymbolResolver symbols, ValidationScope scope
    ) {
        return new VariableValidateStoreVisitor(symbols, scope);
    }

    @Override
    protected VariableVisitor<Void> getOrCreateVariableEmitVisitor(
            Emitter emitter
    ) {
        // A new store visitor is built on each emit call, while the base class still installs a
        // load visitor around the reference emission.
        return new VariableEmitStoreVisitor(emitter);
    }
}
