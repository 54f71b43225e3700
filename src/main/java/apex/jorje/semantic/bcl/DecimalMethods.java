/*
 * Describes the Apex Decimal type's built-in methods in two forms: a method table of the
 * Apex-visible signatures, and static call descriptors that point generated bytecode at a helper
 * class. Table entries start from one of two private presets, global static or global instance,
 * each marked built-in and defined on Decimal. A few entries also add an access annotation or a
 * validator. The descriptors share the helper class reference and are built apart from the table,
 * so changing one side does not change the other.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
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

public class DecimalMethods {

    /**
     * Only static members are used; the private constructor keeps the class from being
     * instantiated.
     */
    private DecimalMethods() {}

    /**
     * Preset for entries called on the type itself, such as Decimal.valueOf: built-in origin,
     * Decimal as the defining type and global static modifiers. Each table entry calls this
     * afresh, then sets its return type, name and parameters before build().
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.DECIMAL)
                .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }

    /**
     * Same preset as the static one except the modifiers are global without static, so entries
     * such as abs or divide are called on a Decimal value; that value is not listed among the
     * named parameter types, which is why abs has none.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.DECIMAL)
                .setModifiers(ModifiersConstants.GLOBAL);
    }

    // Allowed for internal code and in Apex files.
    private static JavaSfdcOnlyAnnotation getADefaultPermissions() {
        // Attached to exactly six table entries: one-argument divide, multiply, negate, subtract,
        // add and compareTo. Those same operations also have static descriptors further down,
        // while the two- and three-argument divide overloads carry no such annotation.
        return JavaSfdcOnlyAnnotation.builder()
                .setAllowInternalSfdc()
                .setAllowInApexFiles()
                .build();
    }

    /**
     * JVM internal class name of the runtime helper, written with slashes instead of dots as
     * bytecode expects; every descriptor in this class passes it to setDefiningTypeName, so moving
     * or renaming the helper means changing only this string.
     */
    public static final String DECIMAL_CLASS_REF = "com/salesforce/api/interop/apex/bcl/DecimalMethods";

    /**
     * Table of the Apex-visible Decimal methods, wrapped by Initializers.memoize. Overloads are
     * separate entries with one name, told apart by parameter types: valueOf takes Double, Long or
     * String; divide takes a Decimal, optionally followed by an Integer and then an Object; round
     * and setScale each have a form taking the SYSTEM_ROUNDING_MODE type; valueOfNullOk takes
     * Double or Long.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(
                    new Initializer<MethodTable, TypeInfo>() {
                        @Override
                        public MethodTable get(TypeInfo type) {
                            // The TypeInfo argument is never read, so the table is the same
                            // whatever type asks for it. The four addError overloads, String or
                            // Exception each with an optional Boolean, return void and carry
                            // AddErrorValidator; the static valueOfBytecode and valueOfNullOk
                            // entries sit at the end among the instance ones.
                            return MethodTableFactory.create(
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("valueOf")
                                            .setNamedParameterTypes(TypeInfos.DOUBLE)
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("valueOf")
                                            .setNamedParameterTypes(TypeInfos.LONG)
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("valueOf")
                                            .setNamedParameterTypes(TypeInfos.STRING)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("abs")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("divide")
                                            .setNamedParameterTypes(TypeInfos.DECIMAL)
                                            .setJavaSfdcOnlyAnnotation(getADefaultPermissions())
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("divide")
                                            .setNamedParameterTypes(TypeInfos.DECIMAL, TypeInfos.INTEGER)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("divide")
                                            .setNamedParameterTypes(
                                                    TypeInfos.DECIMAL, TypeInfos.INTEGER, TypeInfos.OBJECT)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.DOUBLE)
                                            .setName("doubleValue")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("format")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.INTEGER)
                                            .setName("intValue")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.LONG)
                                            .setName("longValue")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("multiply")
                                            .setNamedParameterTypes(TypeInfos.DECIMAL)
                                            .setJavaSfdcOnlyAnnotation(getADefaultPermissions())
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("negate")
                                            .setJavaSfdcOnlyAnnotation(getADefaultPermissions())
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("pow")
                                            .setNamedParameterTypes(TypeInfos.INTEGER)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.INTEGER)
                                            .setName("precision")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.LONG)
                                            .setName("round")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.LONG)
                                            .setName("round")
                                            .setNamedParameterTypes(InternalTypeInfos.SYSTEM_ROUNDING_MODE)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.INTEGER)
                                            .setName("scale")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("setScale")
                                            .setNamedParameterTypes(TypeInfos.INTEGER)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("setScale")
                                            .setNamedParameterTypes(TypeInfos.INTEGER,
                                                    InternalTypeInfos.SYSTEM_ROUNDING_MODE)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("stripTrailingZeros")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("subtract")
                                            .setNamedParameterTypes(TypeInfos.DECIMAL)
                                            .setJavaSfdcOnlyAnnotation(getADefaultPermissions())
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("toPlainString")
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
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("add")
                                            .setNamedParameterTypes(TypeInfos.DECIMAL)
                                            .setJavaSfdcOnlyAnnotation(getADefaultPermissions())
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.INTEGER)
                                            .setName("compareTo")
                                            .setNamedParameterTypes(TypeInfos.DECIMAL)
                                            .setJavaSfdcOnlyAnnotation(getADefaultPermissions())
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("valueOfBytecode")
                                            .setNamedParameterTypes(TypeInfos.STRING)
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("valueOfNullOk")
                                            .setNamedParameterTypes(TypeInfos.DOUBLE)
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("valueOfNullOk")
                                            .setNamedParameterTypes(TypeInfos.LONG)
                                            .build());
                        }
                    });


    /**
     * The call it builds is a static call to valueOfNullOk, not valueOf, with one Long argument
     * and a Decimal result. The first type given to setSignature is the result and the rest are
     * arguments, as the conversion descriptors below show: intValue lists Integer, then Decimal.
     */
    public static AsmMethod valueOfLong() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("valueOfNullOk")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.LONG)
                .build();
    }

    /**
     * Targets the plain valueOf on the helper with a Double argument and a Decimal result;
     * valueOfNullOkDouble below has the same signature but names valueOfNullOk, so callers choose
     * between the two entry points by which descriptor they take.
     */
    public static AsmMethod valueOfDouble() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("valueOf")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.DOUBLE)
                .build();
    }

    /**
     * Same Double-to-Decimal signature as valueOfDouble, but aimed at the valueOfNullOk function.
     */
    public static AsmMethod valueOfNullOkDouble() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("valueOfNullOk")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.DOUBLE)
                .build();
    }

    /**
     * Static call to valueOfBytecode turning a String argument into a Decimal; the same name with
     * a String parameter is also registered as a global static entry in the table.
     */
    public static AsmMethod valueOfByteCode() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("valueOfBytecode")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.STRING)
                .build();
    }

    /**
     * Conversions to Integer, Long and Double share one shape: a static call on the helper with a
     * Decimal as the only argument, e.g. here the signature lists Integer as the result and
     * Decimal as the argument. The table registers these names as instance methods with no
     * parameters, so the lone Decimal lines up with the value the Apex method is called on.
     */
    public static AsmMethod intValue() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("intValue")
                .setSignature(TypeInfos.INTEGER, TypeInfos.DECIMAL)
                .build();
    }

    /**
     * Same shape as intValue, with Long as the result.
     */
    public static AsmMethod longValue() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("longValue")
                .setSignature(TypeInfos.LONG, TypeInfos.DECIMAL)
                .build();
    }

    /**
     * Same shape again, with Double as the result.
     */
    public static AsmMethod doubleValue() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("doubleValue")
                .setSignature(TypeInfos.DOUBLE, TypeInfos.DECIMAL)
                .build();
    }

    /**
     * Binary arithmetic: the signature lists Decimal three times, one result and two arguments,
     * where the table's add has a single Decimal parameter; the extra leading argument corresponds
     * to the value add is called on.
     */
    public static AsmMethod add() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("add")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                .build();
    }

    /**
     * Same three-Decimal shape as add.
     */
    public static AsmMethod subtract() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("subtract")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                .build();
    }

    /**
     * Same three-Decimal shape as add.
     */
    public static AsmMethod multiply() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("multiply")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                .build();
    }

    /**
     * Two Decimal arguments only; the table's divide overloads that also take an Integer or an
     * Object have no descriptor here.
     */
    public static AsmMethod divide() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("divide")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                .build();
    }

    /**
     * Unary: one Decimal argument and a Decimal result, matching the parameterless negate entry in
     * the table plus its receiving value.
     */
    public static AsmMethod negate() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("negate")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                .build();
    }

    /**
     * Returns Integer rather than Decimal, taking the two Decimals being compared in order.
     */
    public static AsmMethod compareTo() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("compareTo")
                .setSignature(TypeInfos.INTEGER, TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                .build();
    }

    /**
     * Static call to valueOfNullOk with an Integer argument and a Decimal result; valueOfLong
     * builds a call to the same function name with a Long argument instead.
     */
    public static AsmMethod valueOfNullOk() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("valueOfNullOk")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.INTEGER)
                .build();
    }
}
