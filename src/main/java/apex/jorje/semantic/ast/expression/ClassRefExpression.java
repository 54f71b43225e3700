/*
 * Handles a reference to a named class used as an expression. Validation resolves the referenced
 * type, checks that it is visible, and gives the expression the System.Type type. Emission pushes
 * the referenced type's byte-code name and calls the type-token system method to produce the Type
 * value at runtime.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

public class ClassRefExpression extends Expression {
    private final Loc loc;
    private final TypeRef typeRef;
    /**
     * Set by validate to the referenced class, not to the expression's own type. emit reads it, so
     * validate must have succeeded first.
     */
    private TypeInfo type;

    public ClassRefExpression(Expr.ClassRefExpr x) {
        loc = x.loc;
        typeRef = x.type;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        type = symbols.lookupTypeInfo(typeRef);
        if (!type.isResolved()) {
            scope.markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        // Verify the type is visible
        if (!Visibility.isTypeVisible(symbols.types().currentType(), type, scope.isTestMethod())) {
            scope.markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        // Return a System.Type instance at runtime
        TypeInfo type = symbols.lookupTypeInfo(InternalTypeInfos.SYSTEM_TYPE);
        assert type != null : "Type was not provided";
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.push(loc, this.type.getByteCodeName());
        // The type-token call uses a synthetic location, so only the push carries the source
        // location.
        emitter.emit(Loc._SyntheticLoc(), SystemMethods.getTypeToken());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }
}
