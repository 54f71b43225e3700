/*
 * Builds `Parameter` nodes in several ways. Synthetic ones come from bare types and get either
 * generated names or no name. Declared ones come from parsed formal parameters, and an existing
 * list can be copied without its names. Synthetic and copied parameters carry already-resolved
 * type references, while declared ones must still be resolved.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.reference.TypeReferences;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class ParameterFactory {
    private ParameterFactory() {
    }

    public static List<Parameter> toNamed(List<TypeInfo> parameterTypes) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();
        for (int i = 0; i < parameterTypes.size(); i++) {
            // Names follow the position: two types give parameters `arg0` and `arg1`, each at a
            // synthetic location with default modifiers.
            builder.add(create(Identifier._Identifier(Loc._SyntheticLoc(), "arg" + i), parameterTypes.get(i), ModifiersConstants.DEFAULT));
        }
        return builder.build();
    }

    public static List<Parameter> toHidden(List<TypeInfo> parameterTypes) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();
        for (TypeInfo parameterType : parameterTypes) {
            // Each hidden parameter gets a null name.
            builder.add(create(parameterType));
        }
        return builder.build();
    }

    public static Parameter create(TypeInfo type) {
        return create(null, type);
    }

    public static Parameter create(String name, TypeInfo type) {
        return create(Identifier._Identifier(Loc._SyntheticLoc(), name), type, ModifiersConstants.DEFAULT);
    }

    public static Parameter create(Identifier identifier, TypeInfo type, Modifiers modifiers) {
        // The type is wrapped as already resolved, so `resolve` only builds the local variable.
        return new Parameter(identifier, TypeReferences.createResolved(type), modifiers);
    }

    public static Parameter create(FormalParameter parameter) {
        // The type reference is resolvable rather than resolved, so `resolve` must run before the
        // type is read. The modifiers are located at the name and include
        // `EXPLICIT_STATEMENT_EXECUTED`.
        return new Parameter(parameter.name,
            TypeReferences.createResolvable(parameter.type),
            Modifiers.builder()
                .setLoc(parameter.name.loc)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addAstModifiers(parameter.modifiers)
                .build());
    }

    public static List<Parameter> removeNames(List<Parameter> params) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();
        for (Parameter param : params) {
            // Each copy keeps the name's location and modifiers but gets a null name. The type is
            // read from the parameter at this point and wrapped as resolved.
            builder.add(create(Identifier._Identifier(param.getName().loc, null), param.getType(), param.getModifiers()));
        }
        return builder.build();
    }
}
