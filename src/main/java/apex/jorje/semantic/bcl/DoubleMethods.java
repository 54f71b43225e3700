/*
 * Describes the Apex Double type's built-in methods as a method table plus a few call descriptors
 * for bytecode generation. Table entries come from two presets, global static and global instance,
 * both marked built-in and defined on Double. Unlike the Decimal table, format, intValue,
 * longValue and round appear twice: once as an instance method with no parameters and once as a
 * static method taking a Double. One descriptor targets a helper class by a fixed name; the other
 * two target the class Double maps to in bytecode.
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

public class DoubleMethods {

    /**
     * Static members only; the private constructor blocks instantiation.
     */
    private DoubleMethods() {}

    /**
     * Preset for entries called on Double itself, such as Double.valueOf or the static
     * format(Double).
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.DOUBLE)
                .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }

    /**
     * Preset for entries called on a Double value; that value is not among the named parameter
     * types, so format() built from here takes none.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.DOUBLE)
                .setModifiers(ModifiersConstants.GLOBAL);
    }

    /**
     * Slash-separated JVM internal name of the runtime helper, used only by intValue below;
     * valueOf and doubleValue take their class from the Double type instead.
     */
    public static final String DOUBLE_CLASS_REF = "com/salesforce/api/interop/apex/bcl/DoubleMethods";

    /**
     * Memoized table of the Apex-visible Double methods. valueOf has a String and an Object
     * overload, each static with a Double result; the four addError overloads carry
     * AddErrorValidator and return void.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(
                    new Initializer<MethodTable, TypeInfo>() {
                        @Override
                        public MethodTable get(TypeInfo type) {
                            // The TypeInfo argument is not read, so every caller gets the same
                            // entries. Each paired name is registered once per preset: for example
                            // round() on a value and round(Double) on the type both return Long.
                            return MethodTableFactory.create(
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.DOUBLE)
                                            .setName("valueOf")
                                            .setNamedParameterTypes(TypeInfos.STRING)
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.DOUBLE)
                                            .setName("valueOf")
                                            .setNamedParameterTypes(TypeInfos.OBJECT)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("format")
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("format")
                                            .setNamedParameterTypes(TypeInfos.DOUBLE)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.INTEGER)
                                            .setName("intValue")
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.INTEGER)
                                            .setName("intValue")
                                            .setNamedParameterTypes(TypeInfos.DOUBLE)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.LONG)
                                            .setName("longValue")
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.LONG)
                                            .setName("longValue")
                                            .setNamedParameterTypes(TypeInfos.DOUBLE)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.LONG)
                                            .setName("round")
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.LONG)
                                            .setName("round")
                                            .setNamedParameterTypes(TypeInfos.DOUBLE)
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
                                            .build());
                        }
                    });

    /**
     * Static call on the helper that takes a Double and returns an Integer, the same shape as
     * Decimal's intValue descriptor; the Double argument lines up with the value the parameterless
     * instance intValue is called on.
     */
    public static AsmMethod intValue() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DOUBLE_CLASS_REF)
                .setFunction("intValue")
                .setSignature(TypeInfos.INTEGER, TypeInfos.DOUBLE)
                .build();
    }

    /**
     * Static valueOf on the bytecode class for Double, taking a primitive double and returning
     * Double; it runs in the opposite direction to doubleValue below.
     */
    public static AsmMethod valueOf() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsByteCodeName(TypeInfos.DOUBLE)
                .setFunction("valueOf")
                .setSignature(TypeInfos.DOUBLE, InternalTypeInfos.PRIMITIVE_DOUBLE)
                .build();
    }

    /**
     * Virtual call on a Double object returning a primitive double; the signature lists only the
     * result because the object is the receiver, not an argument.
     */
    public static AsmMethod doubleValue() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeName(TypeInfos.DOUBLE)
                .setFunction("doubleValue")
                .setSignature(InternalTypeInfos.PRIMITIVE_DOUBLE)
                .build();
    }
}
