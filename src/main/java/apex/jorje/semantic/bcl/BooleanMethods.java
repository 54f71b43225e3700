/*
 * Declares the Boolean type's built-in methods for symbol lookup, plus bytecode call descriptors
 * for converting between primitive and boxed booleans. METHODS yields a table with a static
 * valueOf taking any object and four instance addError overloads. All four addError overloads
 * share AddErrorValidator. valueOf() and booleanValue() build AsmMethod descriptors for a static
 * and a virtual call on the Boolean type's bytecode name.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class BooleanMethods {
    /**
     * Slash-separated internal class name, made public for use by other code.
     */
    public static final String BOOLEAN_CLASS_REF = "com/salesforce/api/interop/apex/bcl/BooleanMethods";
    /**
     * The type argument is not read. The addError overloads accept a String or an exception, each
     * with or without a trailing Boolean, and all return void.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {
        @Override public MethodTable get(TypeInfo type) {
            return MethodTableFactory.create(
                getStaticBuilder()
                    .setReturnType(TypeInfos.BOOLEAN)
                    .setName("valueOf")
                    .setNamedParameterTypes(TypeInfos.OBJECT)
                    .build(),

                getInstanceBuilder()
                    .setReturnType(TypeInfos.VOID)
                    .setName("addError")
                    .setNamedParameterTypes(TypeInfos.STRING)
                    .setValidators(AddErrorValidator.INSTANCE)
                    .build(),

                getInstanceBuilder()
                    .setReturnType(TypeInfos.VOID)
                    .setName("addError")
                    .setNamedParameterTypes(TypeInfos.STRING, TypeInfos.BOOLEAN)
                    .setValidators(AddErrorValidator.INSTANCE)
                    .build(),

                getInstanceBuilder()
                    .setReturnType(TypeInfos.VOID)
                    .setName("addError")
                    .setNamedParameterTypes(TypeInfos.EXCEPTION)
                    .setValidators(AddErrorValidator.INSTANCE)
                    .build(),

                getInstanceBuilder()
                    .setReturnType(TypeInfos.VOID)
                    .setName("addError")
                    .setNamedParameterTypes(TypeInfos.EXCEPTION, TypeInfos.BOOLEAN)
                    .setValidators(AddErrorValidator.INSTANCE)
                    .build()
            );
        }
    });

    private BooleanMethods() {
    }

    /**
     * Each call returns a new builder, so per-entry settings such as validators stay on their own
     * entry.
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
            .setGenerated(Generated.BUILT_IN)
            .setDefiningType(TypeInfos.BOOLEAN)
            .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }

    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
            .setGenerated(Generated.BUILT_IN)
            .setDefiningType(TypeInfos.BOOLEAN)
            .setModifiers(ModifiersConstants.GLOBAL);
    }

    /**
     * Boxing call: static, takes a primitive boolean and returns the boxed Boolean. The opcode is
     * set before the defining type, so the interface check in setDefiningTypeAsByteCodeName sees
     * it and keeps invokestatic for a non-interface owner.
     */
    public static AsmMethod valueOf() {
        return AsmMethod.builder()
            .invokeStatic()
            .setDefiningTypeAsByteCodeName(TypeInfos.BOOLEAN)
            .setFunction("valueOf")
            .setSignature(TypeInfos.BOOLEAN, InternalTypeInfos.PRIMITIVE_BOOLEAN)
            .build();
    }

    /**
     * Unboxing call: virtual, no parameters, returns a primitive boolean. build() asserts that
     * opcode, owner, name and signature are all set, and this chain sets each one.
     */
    public static AsmMethod booleanValue() {
        return AsmMethod.builder()
            .invokeVirtual()
            .setDefiningTypeAsByteCodeName(TypeInfos.BOOLEAN)
            .setFunction("booleanValue")
            .setSignature(InternalTypeInfos.PRIMITIVE_BOOLEAN)
            .build();
    }
}
