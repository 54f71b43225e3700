/*
 * A parameter whose type is already known, so it takes no part in tree traversal, validation or
 * code emission. Source parameters are turned into these by toParameter, which looks up each
 * declared type in the given resolver; built-in ones come from ParameterFactory. Identity for
 * equals and hashCode rests on name and type only.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.ParameterDeclaration;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

public class ResolvedParameter implements ParameterDeclaration {
    private final Identifier name;
    private final TypeInfo type;
    private final Modifiers modifiers;

    public ResolvedParameter(Identifier name, TypeInfo type, Modifiers modifiers) {
        this.name = name;
        this.type = type;
        this.modifiers = modifiers;
    }

    /**
     * Lists.transform gives a lazy view: the type lookup and modifier build run again on every
     * element access, so callers that keep the result should copy it, as MethodInfoBuilder does.
     * Each parameter's modifiers start with EXPLICIT_STATEMENT_EXECUTED, then add the ones written
     * in source, located at the parameter's name.
     */
    public static List<ParameterDeclaration> toParameter(List<FormalParameter> parameters, final SymbolResolver symbols) {
        return Lists.transform(parameters, new Function<FormalParameter, ParameterDeclaration>() {
            @Override
            public ResolvedParameter apply(FormalParameter formalParameter) {
                return new ResolvedParameter(
                    formalParameter.name,
                    symbols.lookupTypeInfo(formalParameter.type),
                    Modifiers.builder()
                        .setLoc(formalParameter.name.loc)
                        .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                        .addAstModifiers(formalParameter.modifiers)
                        .build()
                );
            }
        });
    }

    /**
     * Also a lazy view that follows later changes to the given list.
     */
    public static List<TypeInfo> toType(List<ParameterDeclaration> parameters) {
        return Lists.transform(parameters, new Function<ParameterDeclaration, TypeInfo>() {
            @Override
            public TypeInfo apply(ParameterDeclaration parameter) {
                return parameter.getTypeInfo();
            }
        });
    }

    /**
     * Modifiers are left out, matching equals, so two parameters differing only in modifiers are
     * equal and hash alike.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResolvedParameter parameter = (ResolvedParameter) o;

        // Null names and types are compared null-safely; two nameless parameters of the same type
        // are equal.
        if (name != null ? !name.equals(parameter.name) : parameter.name != null) return false;
        if (type != null ? !type.equals(parameter.type) : parameter.type != null) return false;

        return true;
    }

    /**
     * The type was resolved at creation, so there is nothing to visit, check or emit.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> pathListener, T scope) {}

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {}

    @Override
    public void emit(Emitter emitter) {}

    /**
     * No location of its own; a position comes from getName().loc, as removeNames uses it.
     */
    @Override
    public Loc getLoc() {
        return null;
    }

    @Override
    public Identifier getName() {
        return name;
    }

    @Override
    public TypeInfo getTypeInfo() {
        return type;
    }

    @Override
    public Modifiers getModifiers() {
        return modifiers;
    }
}
