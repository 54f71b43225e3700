/*
 * Declares the built-in methods of the Id type, plus two static bytecode call targets in the
 * helper class named by ID_CLASS_REF. METHODS builds a table of nine entries from two builders,
 * getInstanceBuilder for global instance methods and getStaticBuilder for global static ones, both
 * with defining type Id and BUILT_IN. The four addError overloads carry AddErrorValidator; no
 * other entry in the table sets a validator. compareTo and valueOfNullOk describe static
 * invocations of methods in the ID_CLASS_REF class rather than calls on the Id type itself.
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

public class IdMethods {
    /**
     * Internal JVM name, slash-separated, of the class holding the static helpers. Both AsmMethod
     * factories below use it as their defining type, so moving or renaming that class means
     * changing this string.
     */
    public static final String ID_CLASS_REF = "com/salesforce/api/interop/apex/bcl/IdMethods";

    private IdMethods() {
    }

    /**
     * Base for static entries. It differs from getInstanceBuilder only in using GLOBAL_STATIC in
     * place of GLOBAL, which marks valueOf and valueOfNullOk as needing no Id receiver.
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.ID)
                .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }

    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.ID)
                .setModifiers(ModifiersConstants.GLOBAL);
    }


    /**
     * The wrapped get ignores its TypeInfo, so every type that asks receives the same nine
     * entries.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(
                    new Initializer<MethodTable, TypeInfo>() {
                        @Override
                        public MethodTable get(TypeInfo type) {
                            // addError appears four times, taking String or Exception as the first
                            // argument with an optional Boolean second, and each overload attaches
                            // AddErrorValidator. equals takes a String rather than an Id,
                            // compareTo takes an Id and a Boolean, and both static factories take
                            // a String and return Id.
                            return MethodTableFactory.create(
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
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.BOOLEAN)
                                            .setName("equals")
                                            .setNamedParameterTypes(TypeInfos.STRING)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(InternalTypeInfos.SCHEMA_SOBJECT_TYPE)
                                            .setName("getSobjectType")
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.ID)
                                            .setName("valueOf")
                                            .setNamedParameterTypes(TypeInfos.STRING)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.INTEGER)
                                            .setName("compareTo")
                                            .setNamedParameterTypes(TypeInfos.ID, TypeInfos.BOOLEAN)
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.ID)
                                            .setName("valueOfNullOk")
                                            .setNamedParameterTypes(TypeInfos.STRING)
                                            .build()
                            );
                        }
                    });

    /**
     * Static call to compareTo in the helper class. The signature lists Integer, matching the
     * table entry's return type, and then Id, Id, Boolean. Those are the table entry's two
     * parameters with one more Id ahead of them, which fits a static method that receives the Id
     * being compared as its first argument.
     */
    public static AsmMethod compareTo() {
        return AsmMethod.builder()
                .setDefiningTypeName(ID_CLASS_REF)
                .setFunction("compareTo")
                .setSignature(TypeInfos.INTEGER, TypeInfos.ID, TypeInfos.ID, TypeInfos.BOOLEAN)
                .invokeStatic()
                .build();
    }

    /**
     * Static call to valueOfNullOk in the helper class, returning Id. Its one parameter is typed
     * Object here, whereas the table entry for valueOfNullOk declares String.
     */
    public static AsmMethod valueOfNullOk() {
        return AsmMethod.builder()
                .setDefiningTypeName(ID_CLASS_REF)
                .setFunction("valueOfNullOk")
                .setSignature(TypeInfos.ID, TypeInfos.OBJECT)
                .invokeStatic()
                .build();
    }
}
