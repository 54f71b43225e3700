/*
 * Creates already-resolved parameters with synthetic names and default modifiers, mainly for
 * built-in method signatures, and strips names from existing parameter lists. Each result is a
 * ResolvedParameter with its type fixed at creation.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.member.ParameterDeclaration;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class ParameterFactory {
    private ParameterFactory() {}

    /**
     * The identifier is built with a null name, giving a parameter with a type only.
     */
    public static ResolvedParameter create(TypeInfo type) {
        return create(null, type);
    }

    public static ResolvedParameter create(String name, TypeInfo type) {
        return create(Identifier._Identifier(Loc._SyntheticLoc(), name), type, ModifiersConstants.DEFAULT);
    }

    private static ResolvedParameter create(Identifier identifier, TypeInfo type, Modifiers modifiers) {
        return new ResolvedParameter(identifier, type, modifiers);
    }

    /**
     * Keeps each parameter's name location, type and modifiers but sets the name text to null; the
     * returned list is immutable and rebuilt, never changing the input.
     */
    public static List<ParameterDeclaration> removeNames(List<ParameterDeclaration> params) {
        ImmutableList.Builder<ParameterDeclaration> builder = ImmutableList.builder();
        for (ParameterDeclaration param : params) {
            builder.add(
                create(
                    Identifier._Identifier(param.getName().loc, null),
                    param.getTypeInfo(),
                    param.getModifiers()
                )
            );
        }
        return builder.build();
    }
}
