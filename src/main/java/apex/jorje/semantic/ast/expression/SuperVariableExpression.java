/*
 * Models the super keyword used as a value. Validation rejects static contexts and types without a
 * parent, then types the expression as the parent type. Emission loads the current instance, so
 * member access through super resolves against the parent's type.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

public class SuperVariableExpression extends Expression {
    private final Loc loc;

    public SuperVariableExpression(Expr.SuperVariableExpr expr) {
        this.loc = expr.loc;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // There are no children, so the result of visit is ignored and visitEnd always follows.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // A static context has no instance for super to refer to.
        if (symbols.staticContext().get()) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.super.static.context"));
            return;
        }

        TypeInfo type = symbols.types().currentType();

        TypeInfo superType = type.parents().superType();
        // Only a missing parent is rejected here. Unlike super(...) calls, APEX_OBJECT is accepted
        // as a parent.
        if (superType == null) {
            scope.markInvalid(this, I18nSupport.getLabel("no.super.type", type));
            return;
        }

        setType(superType);
    }

    @Override
    public void emit(Emitter emitter) {
        // Loads local slot 0, the current instance, which this node then presents as its parent
        // type.
        emitter.emitVar(loc, 25, 0);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
