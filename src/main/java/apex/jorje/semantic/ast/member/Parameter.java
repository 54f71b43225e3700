/*
 * Holds one method parameter: its name, a type reference and modifiers. `resolve` resolves the
 * type and builds a local-variable record for the parameter once. `validate` first reports the
 * parameter's own collected errors. Then it reports either why the type is unresolved, or whether
 * the type is visible and whether the modifiers are valid. Parameters emit no code of their own.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

public class Parameter implements AstNode {
    private final Identifier name;
    private final TypeReference type;
    private final Modifiers modifiers;

    private final ErrorCollector errors;

    private LocalInfo variable;

    Parameter(Identifier name, TypeReference type, Modifiers modifiers) {
        this.name = name;
        this.type = type;
        this.modifiers = modifiers;
        this.errors = ErrorCollector.create();
    }

    public static List<TypeInfo> toType(List<Parameter> parameters) {
        // Returns a lazy view, so `getType` is called on each element access, not once up front.
        return Lists.transform(parameters, new Function<Parameter, TypeInfo>() {
            @Override
            public TypeInfo apply(Parameter parameter) {
                return parameter.getType();
            }
        });
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Unlike `Method`, this does not push itself onto the scope. `visitEnd` runs even when the
        // modifiers are skipped.
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.markInvalid(this, errors);

        // An unresolved type yields only the resolution errors. The visibility and modifier checks
        // run only for resolved types.
        if (!type.get().isResolved()) {
            scope.markInvalid(this, UnresolvedErrorCalculator.getErrors(type.get()));
        } else {
            if (!Visibility.isTypeVisible(symbols.types().currentType(), type.get(), false)) {
                scope.markInvalid(this, new SemanticException(this, I18nSupport.getLabel("type.not.visible", type)));
            }

            modifiers.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) { }

    @Override
    public Loc getLoc() {
        return name.loc;
    }

    public void resolve(SymbolResolver symbols) {
        // Idempotent: the first call fixes the variable. Its defining type is whatever type is
        // current on the resolver at that moment.
        if (variable != null) {
            return;
        } else {
            variable = LocalInfo.builder()
                .setName(getName())
                .setDefiningType(symbols.types().currentType())
                .setType(type.resolve(symbols))
                .setModifiers(getModifiers())
                .build();
        }
    }

    public LocalInfo getVariable() {
        // Null until `resolve` has run.
        return variable;
    }

    public TypeInfo getType() {
        return type.get();
    }

    public Modifiers getModifiers() {
        return modifiers;
    }

    public Identifier getName() {
        return name;
    }

    public TypeRef getTypeRef() {
        return type.getRef();
    }

    public ErrorCollector getErrors() {
        return errors;
    }
}
