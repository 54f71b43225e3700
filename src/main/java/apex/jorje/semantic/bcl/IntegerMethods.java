/*
 * Declares the built-in methods of the Integer type, plus two bytecode descriptors that convert
 * between Integer and the primitive integer type. METHODS returns an eight-entry table built from
 * a static and an instance builder, both with defining type Integer and BUILT_IN. The static
 * entries are valueOf over String and over Object, and a format taking an Integer. The instance
 * entries are a no-argument format and four addError overloads checked by AddErrorValidator.
 * valueOf and intValue stand apart from the table and name Integer's own class through
 * setDefiningTypeAsByteCodeName, not through a helper class string.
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

public class IntegerMethods {
    /**
     * Slash-separated internal class name, in the same form as IdMethods.ID_CLASS_REF.
     */
    public static final String INTEGER_CLASS_REF = "com/salesforce/api/interop/apex/bcl/IntegerMethods";

    private IntegerMethods() {
    }

    /**
     * Base for static entries such as valueOf. It differs from getInstanceBuilder only in using
     * GLOBAL_STATIC in place of GLOBAL.
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.INTEGER)
                .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }

    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.INTEGER)
                .setModifiers(ModifiersConstants.GLOBAL);
    }

    /**
     * The wrapped get ignores its TypeInfo argument, so the eight entries are the same for every
     * caller.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(
                    new Initializer<MethodTable, TypeInfo>() {
                        @Override
                        public MethodTable get(TypeInfo type) {
                            // format is declared twice: once as an instance method with no
                            // arguments, and once as a static method taking the Integer to format,
                            // so both forms have a table entry. The two valueOf overloads differ
                            // only in parameter type, String versus Object.
                            return MethodTableFactory.create(
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.INTEGER)
                                            .setName("valueOf")
                                            .setNamedParameterTypes(TypeInfos.STRING)
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.INTEGER)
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
                                            .setNamedParameterTypes(TypeInfos.INTEGER)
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
                                            .setNamedParameterTypes(TypeInfos.EXCEPTION,
                                                    TypeInfos.BOOLEAN)
                                            .setValidators(AddErrorValidator.INSTANCE)
                                            .build()
                            );
                        }
                    });

    /**
     * Static call producing an Integer from a primitive integer; the first signature type,
     * Integer, is the result, and the primitive type is the one parameter. It is the counterpart
     * of intValue and differs from the table's valueOf overloads, which take String or Object.
     */
    public static AsmMethod valueOf() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsByteCodeName(TypeInfos.INTEGER)
                .setFunction("valueOf")
                .setSignature(TypeInfos.INTEGER, InternalTypeInfos.PRIMITIVE_INTEGER)
                .build();
    }

    /**
     * Virtual call on an Integer that returns the primitive integer and takes no parameters, the
     * reverse of valueOf above.
     */
    public static AsmMethod intValue() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeName(TypeInfos.INTEGER)
                .setFunction("intValue")
                .setSignature(InternalTypeInfos.PRIMITIVE_INTEGER)
                .build();
    }
}
