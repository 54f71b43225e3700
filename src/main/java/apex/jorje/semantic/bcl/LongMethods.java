/*
 * Declares the built-in Apex Long methods as a memoized method table for the semantic checker,
 * plus three AsmMethod descriptors for emitted calls. Static entries come from getStaticBuilder,
 * with GLOBAL_STATIC modifiers, and instance entries from getInstanceBuilder, with GLOBAL
 * modifiers; both define the methods on LONG. format and intValue appear in both forms, the static
 * form taking the Long as an explicit argument.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import static apex.jorje.semantic.ast.modifier.ModifiersConstants.GLOBAL;
import static apex.jorje.semantic.ast.modifier.ModifiersConstants.GLOBAL_STATIC;
import static apex.jorje.semantic.common.initializer.Initializers.memoize;
import static apex.jorje.semantic.symbol.member.method.Generated.BUILT_IN;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.PRIMITIVE_LONG;
import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.EXCEPTION;
import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.LONG;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;

public class LongMethods {
    /**
     * Slash-separated JVM internal class name used directly as the owner of the static intValue
     * call, instead of deriving the owner from a TypeInfo.
     */
    public static final String LONG_CLASS_REF = "com/salesforce/api/interop/apex/bcl/LongMethods";

    /**
     * The type argument is ignored, so the table is the same for every call. The four addError
     * overloads take a String or an Exception, each with an optional Boolean, and are all checked
     * by AddErrorValidator.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = memoize( new Initializer<MethodTable, TypeInfo>() {
        @Override
        public MethodTable get(TypeInfo type) {
            return MethodTableFactory.create(
                    getStaticBuilder().setReturnType(LONG).setName("valueOf").setNamedParameterTypes(STRING).build(),
                    getInstanceBuilder().setReturnType(STRING).setName("format").build(),
                    getStaticBuilder().setReturnType(STRING).setName("format").setNamedParameterTypes(LONG).build(),
                    getInstanceBuilder().setReturnType(INTEGER).setName("intValue").build(),
                    getStaticBuilder().setReturnType(INTEGER).setName("intValue").setNamedParameterTypes(LONG).build(),

                    getInstanceBuilder().setReturnType(VOID).setName("addError").setNamedParameterTypes(STRING).setValidators(AddErrorValidator.INSTANCE).build(),
                    getInstanceBuilder().setReturnType(VOID).setName("addError").setNamedParameterTypes(STRING, BOOLEAN).setValidators(AddErrorValidator.INSTANCE).build(),
                    getInstanceBuilder().setReturnType(VOID).setName("addError").setNamedParameterTypes(EXCEPTION).setValidators(AddErrorValidator.INSTANCE).build(),
                    getInstanceBuilder().setReturnType(VOID).setName("addError").setNamedParameterTypes(EXCEPTION, BOOLEAN).setValidators(AddErrorValidator.INSTANCE).build()
            );
        }
    });

    private LongMethods() {
    }

    /**
     * Presets BUILT_IN, the LONG defining type and GLOBAL_STATIC for the static entries.
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder().setGenerated(BUILT_IN).setDefiningType(TypeInfos.LONG).setModifiers(GLOBAL_STATIC);
    }

    /**
     * Same as getStaticBuilder but with GLOBAL modifiers, for instance entries.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder().setGenerated(BUILT_IN).setDefiningType(TypeInfos.LONG).setModifiers(GLOBAL);
    }

    /**
     * Static call on the LONG_CLASS_REF class, taking a Long and returning an Integer, the shape
     * of the static intValue(Long) table entry.
     */
    public static AsmMethod intValue() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(LONG_CLASS_REF).setFunction("intValue").setSignature(INTEGER, LONG).build();
    }

    /**
     * Static valueOf on LONG's bytecode class, taking a primitive long and returning the boxed
     * LONG. It is unrelated to the Apex valueOf(String) in the table.
     */
    public static AsmMethod valueOf() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeAsByteCodeName(LONG).setFunction("valueOf").setSignature(LONG, PRIMITIVE_LONG).build();
    }

    /**
     * Virtual longValue on a boxed LONG that returns the primitive long, the reverse of valueOf;
     * neither call has an entry in METHODS.
     */
    public static AsmMethod longValue() {
        return AsmMethod.builder().invokeVirtual().setDefiningTypeAsByteCodeName(LONG).setFunction("longValue").setSignature(PRIMITIVE_LONG).build();
    }
}
