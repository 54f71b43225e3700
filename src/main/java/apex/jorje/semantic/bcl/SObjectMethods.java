/*
 * Builds the method tables the semantic layer uses for sObject types, and the JVM call descriptors
 * for a runtime SObjectMethods class. get() yields a memoized initializer: for each sObject type
 * it assembles instance methods, adds static custom-settings-style methods for concrete types, and
 * seeds the table with any extra methods registered for that type in a lazily built map.
 * mapToStatic bridges the two views by turning an instance method into a static call on the
 * runtime class, with the receiver sObject prepended to the arguments. The remaining factories
 * give fixed descriptors for calls the emitter makes directly.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.validators.CustomSettingsValidators;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.common.iterable.ListUtil;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.MultipleMethodTable;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_SOBJECT_FIELD;
import static apex.jorje.semantic.symbol.type.ReifiedTypeInfos.STRING_SET;
import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.EXCEPTION;
import static apex.jorje.semantic.symbol.type.TypeInfos.ID;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.SOBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;

/**
 * Holds no state; every member is static, and per-type tables come from the initializer returned
 * by get().
 */
public class SObjectMethods {
    /**
     * Internal, slash-separated class name; it lies under PackageConstants.JAVA_BINDING_PACKAGE
     * followed by "common/apex/runtime/bytecode/".
     */
    public static final String SOBJECT_METHODS_CLASS_REF = "com/salesforce/api/interop/common/apex/runtime/bytecode/SObjectMethods";
    // Utility class
    private SObjectMethods() {
    }

    /**
     * Holder-class idiom: the JVM initializes this nested class only when getMap() is first
     * called. So building MAP, and touching BusinessHoursMethods and ApprovalMethods, waits until
     * a lookup happens rather than running when SObjectMethods loads.
     */
    private static class LAZY_MAP_INITIALIZER {
        /**
         * Keys are equivalence wrappers, so a lookup matches any TypeInfo equivalent to the
         * business-hours or approval sObject type, not just the same instance. ImmutableMap's
         * builder would reject a duplicate key when build() runs.
         */
        private static final Map<Equivalence.Wrapper<? extends TypeInfo>, Initializer<MethodTable, TypeInfo>> MAP = ImmutableMap.<Equivalence.Wrapper<? extends TypeInfo>, Initializer<MethodTable, TypeInfo>>builder()
                .put(InternalTypeInfos.SOBJECT_BUSINESS_HOURS.getEquivalenceWrapper(), BusinessHoursMethods.METHODS)
                .put(InternalTypeInfos.SOBJECT_APPROVAL.getEquivalenceWrapper(), ApprovalMethods.METHODS)
                .build();

        /**
         * The only way in to the holder, so the first call is what triggers MAP's construction.
         */
        public static Map<Equivalence.Wrapper<? extends TypeInfo>, Initializer<MethodTable, TypeInfo>> getMap() {
            return MAP;
        }

    }

    /**
     * Types without an entry get MethodTable.EMPTY, so callers never receive null.
     */
    public static Initializer<MethodTable, TypeInfo> getSfdcDefinedStaticMethods(TypeInfo type) {
        // Two lookups with the same wrapper: getSfdcDefinedStaticMethods(SOBJECT_BUSINESS_HOURS)
        // yields BusinessHoursMethods.METHODS, while any type without a key falls through to
        // EMPTY.
        return LAZY_MAP_INITIALIZER.getMap().containsKey(type.getEquivalenceWrapper())
                ? LAZY_MAP_INITIALIZER.getMap().get(type.getEquivalenceWrapper())
                : MethodTable.EMPTY;
    }

    /**
     * Each call creates a new memoized initializer. A caller that wants built tables reused must
     * keep the returned instance instead of calling get() again.
     */
    public static Initializer<MethodTable, TypeInfo> get() {
        return Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {

            // Instance entries are GLOBAL and defined on the requested type rather than on
            // SOBJECT, so each concrete type gets descriptors naming itself.
            private StandardMethodInfoBuilder getInstanceBuilder(TypeInfo type) {
                return StandardMethodInfo.builder()
                        .setGenerated(Generated.BUILT_IN)
                        .setDefiningType(type)
                        .setModifiers(ModifiersConstants.GLOBAL);
            }

            // Same as getInstanceBuilder but with GLOBAL_STATIC modifiers; used only in the
            // concrete-type branch below.
            private StandardMethodInfoBuilder getStaticBuilder(TypeInfo type) {
                return StandardMethodInfo.builder()
                        .setGenerated(Generated.BUILT_IN)
                        .setDefiningType(type)
                        .setModifiers(ModifiersConstants.GLOBAL_STATIC);
            }

            @Override
            public MethodTable get(TypeInfo type) {
                // Precondition checked only when assertions are enabled: the type must have basic
                // type SOBJECT, which covers the generic SObject and concrete types.
                assert type.getBasicType() == BasicType.SOBJECT;
                // Several entries declare one type for checking and another for emitting. Each
                // clone overload returns the requested type but emits an Object return with the
                // same Boolean arguments. For example, clone(Boolean) on type T type-checks as T
                // yet is emitted as Object(Boolean). Likewise setOptions checks a
                // DATABASE_DML_OPTIONS parameter but emits an Object one. The two-String addError
                // overloads, both record-type getters, getDifferingFields (which takes the same
                // type as its argument) and both getSObjectsSelectLoop overloads carry
                // JavaSfdcOnlyAnnotation settings; the other entries have none. get, put,
                // getSObject, getSObjects and putSObject each come in a String form and a
                // SCHEMA_SOBJECT_FIELD form.
                ImmutableList.Builder<MethodInfo> builder = ImmutableList.<MethodInfo>builder()
                        .add(
                                getInstanceBuilder(type)
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("clear")
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(type)
                                        .setName("clone")
                                        .setEmitSignature("clone", OBJECT)
                                        .setDuckTyped()
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(type)
                                        .setName("clone")
                                        .setNamedParameterTypes(BOOLEAN)
                                        .setEmitSignature("clone", OBJECT, BOOLEAN)
                                        .setDuckTyped()
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(type)
                                        .setName("clone")
                                        .setNamedParameterTypes(TypeInfos.BOOLEAN, TypeInfos.BOOLEAN)
                                        .setEmitSignature("clone", OBJECT, BOOLEAN, BOOLEAN)
                                        .setDuckTyped()
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(type)
                                        .setName("clone")
                                        .setNamedParameterTypes(TypeInfos.BOOLEAN, TypeInfos.BOOLEAN, TypeInfos.BOOLEAN)
                                        .setEmitSignature("clone", OBJECT, BOOLEAN, BOOLEAN, BOOLEAN)
                                        .setDuckTyped()
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(type)
                                        .setName("clone")
                                        .setNamedParameterTypes(TypeInfos.BOOLEAN, TypeInfos.BOOLEAN, TypeInfos.BOOLEAN, TypeInfos.BOOLEAN)
                                        .setEmitSignature("clone", OBJECT, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN)
                                        .setDuckTyped()
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("addError")
                                        .setNamedParameterTypes(STRING)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("addError")
                                        .setNamedParameterTypes(EXCEPTION)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("addError")
                                        .setNamedParameterTypes(STRING, BOOLEAN)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("addError")
                                        .setNamedParameterTypes(EXCEPTION, BOOLEAN)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("addError")
                                        .setNamedParameterTypes(STRING, STRING)
                                        .setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation.DEFAULT_ALLOW_TESTING)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("addError")
                                        .setNamedParameterTypes(STRING, STRING, BOOLEAN)
                                        .setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation.DEFAULT_ALLOW_TESTING)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("setOptions")
                                        .setNamedParameterTypes(InternalTypeInfos.DATABASE_DML_OPTIONS)
                                        .setEmitSignature("setOptions", TypeInfos.VOID, OBJECT)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(InternalTypeInfos.DATABASE_DML_OPTIONS)
                                        .setName("getOptions")
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(ReifiedTypeInfos.STRING_TO_ID_MAP)
                                        .setName("getActiveRecordTypesByName")
                                        .setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation.builder().setAllowPrivate().setAllowTrustedApplications().build())
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(ReifiedTypeInfos.ID_TO_STRING_MAP)
                                        .setName("getActiveRecordTypes")
                                        .setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation.builder().setAllowPrivate().setAllowTrustedApplications().build())
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(STRING_SET)
                                        .setName("getDifferingFields")
                                        .setNamedParameterTypes(type)
                                        .setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation.builder().setAllowPrivate().build())
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(InternalTypeInfos.SCHEMA_SOBJECT_TYPE)
                                        .setName("getSObjectType")
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(OBJECT)
                                        .setName("get")
                                        .setNamedParameterTypes(STRING)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(OBJECT)
                                        .setName("get")
                                        .setNamedParameterTypes(InternalTypeInfos.SCHEMA_SOBJECT_FIELD)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(TypeInfos.SOBJECT)
                                        .setName("getSObject")
                                        .setNamedParameterTypes(STRING)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(SOBJECT)
                                        .setName("getSObject")
                                        .setNamedParameterTypes(SCHEMA_SOBJECT_FIELD)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(ReifiedTypeInfos.SOBJECT_LIST)
                                        .setName("getSObjects")
                                        .setNamedParameterTypes(STRING)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(ReifiedTypeInfos.SOBJECT_LIST)
                                        .setName("getSObjects")
                                        .setNamedParameterTypes(SCHEMA_SOBJECT_FIELD)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(OBJECT)
                                        .setName("put")
                                        .setNamedParameterTypes(STRING, OBJECT)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(OBJECT)
                                        .setName("put")
                                        .setNamedParameterTypes(SCHEMA_SOBJECT_FIELD, OBJECT)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(TypeInfos.SOBJECT)
                                        .setName("putSObject")
                                        .setNamedParameterTypes(STRING, SOBJECT)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(SOBJECT)
                                        .setName("putSObject")
                                        .setNamedParameterTypes(SCHEMA_SOBJECT_FIELD, SOBJECT)
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(STRING)
                                        .setName("getQuickActionName")
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(BOOLEAN)
                                        .setName("isClone")
                                        .setNamedParameterTypes()
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(ID)
                                        .setName("getCloneSourceId")
                                        .setNamedParameterTypes()
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(VOID)
                                        .setName("recalculateFormulas")
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(SOBJECT)
                                        .setName("getSObjectsSelectLoop")
                                        .setNamedParameterTypes(OBJECT)
                                        .setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation.builder()
                                                .setAllowInternalSfdc()
                                                .setAllowInApexFiles()
                                                .build())
                                        .build(),

                                getInstanceBuilder(type)
                                        .setReturnType(SOBJECT)
                                        .setName("getSObjectsSelectLoop")
                                        .setNamedParameterTypes(STRING)
                                        .setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation.builder()
                                                .setAllowInternalSfdc()
                                                .setAllowInApexFiles()
                                                .build())
                                        .build()
                        );

                // static methods are only added for concrete sObject types, not for the generic SObject type
                if (!TypeInfoEquivalence.isEquivalent(type, SOBJECT)) {
                    // Eight static entries: three getInstance overloads (String, ID, none), two
                    // getValues overloads, getOrgDefaults, getAll and a static getSObjectType. The
                    // three getInstance overloads and getOrgDefaults carry the standard
                    // custom-settings validator, getAll carries its own validator, and getValues
                    // and getSObjectType carry none. getAll's return type is built per call as
                    // Map<String, type>. Concrete types therefore expose getSObjectType both as an
                    // instance method and as a static one, both with no parameters.
                    builder.add(
                            getStaticBuilder(type)
                                    .setReturnType(type)
                                    .setName("getInstance")
                                    .setNamedParameterTypes(STRING)
                                    .setValidators(CustomSettingsValidators.StandardCustomSettingsValidator.get())
                                    .build(),

                            getStaticBuilder(type)
                                    .setReturnType(type)
                                    .setName("getInstance")
                                    .setNamedParameterTypes(ID)
                                    .setValidators(CustomSettingsValidators.StandardCustomSettingsValidator.get())
                                    .build(),

                            getStaticBuilder(type)
                                    .setReturnType(type)
                                    .setName("getInstance")
                                    .setNamedParameterTypes()
                                    .setValidators(CustomSettingsValidators.StandardCustomSettingsValidator.get())
                                    .build(),

                            getStaticBuilder(type)
                                    .setReturnType(type)
                                    .setName("getValues")
                                    .setNamedParameterTypes(STRING)
                                    .build(),

                            getStaticBuilder(type)
                                    .setReturnType(type)
                                    .setName("getValues")
                                    .setNamedParameterTypes(ID)
                                    .build(),

                            getStaticBuilder(type)
                                    .setReturnType(type)
                                    .setName("getOrgDefaults")
                                    .setNamedParameterTypes()
                                    .setValidators(CustomSettingsValidators.StandardCustomSettingsValidator.get())
                                    .build(),

                            getStaticBuilder(type)
                                    .setReturnType(GenericTypeInfoFactory.createMap(STRING, type))
                                    .setName("getAll")
                                    .setNamedParameterTypes()
                                    .setValidators(CustomSettingsValidators.GetAllCustomSettingsValidator.get())
                                    .build(),

                            getStaticBuilder(type)
                                    .setReturnType(InternalTypeInfos.SCHEMA_SOBJECT_TYPE)
                                    .setName("getSObjectType")
                                    .setNamedParameterTypes()
                                    .build()
                    );
                }

                // The table starts from the registered extra methods for this type. Unregistered
                // types seed from MethodTable.EMPTY's table for the type.
                MethodTable methodTable = new MultipleMethodTable();
                methodTable.seed(getSfdcDefinedStaticMethods((type)).get(type));

                // Combines the seeded table with the list built above, including the static
                // entries when the type is concrete, into the table the memoized initializer
                // caches.
                return MethodTableFactory.create(methodTable, builder.build());
            }
        });
    }

    /**
     * The two allowed parameter types match the instance getSObjectsSelectLoop overloads declared
     * in get().
     */
    public static AsmMethod getSObjectsSelectLoop(TypeInfo parameterType) {
        // A reference comparison, so the caller must pass the STRING or OBJECT constant itself; an
        // equivalent but distinct TypeInfo fails the check when assertions are on.
        assert parameterType == STRING || parameterType == OBJECT;

        // Static call on the runtime class with the sObject as its first argument, returning
        // Object.
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsByteCodeMethodName(InternalTypeInfos.SOBJECT_METHODS)
                .setFunction("getSObjectsSelectLoop")
                .setSignature(OBJECT, SOBJECT, parameterType)
                .build();
    }

    /**
     * Maps an instance method to a static call on the SObjectMethods runtime class,
     * which takes the sObject as its first argument. Static methods are returned as they are.
     */
    public static AsmMethod mapToStatic(MethodInfo method) {
        // Static methods need no receiver, so they keep their own descriptor unchanged.
        if (method.getModifiers().has(ModifierTypeInfos.STATIC)) {
            return method.getAsmMethod();
        }
        // The emit signature is used rather than the declared one, so the emitted types come
        // through. For example, instance clone(Boolean), emitted as Object(Boolean), becomes a
        // static call taking (SObject, Boolean) and returning Object.
        Signature emitSig = method.getEmitSignature();
        // The function name and the signature both use the mangled canonical name; the parameter
        // list is the emit parameters with SOBJECT prepended for the receiver.
        return AsmMethod.builder()
                // 184 is the INVOKESTATIC opcode
                .setOpcode(184)
                .setDefiningTypeAsByteCodeMethodName(InternalTypeInfos.SOBJECT_METHODS)
                .setFunction(method.getMangledCanonicalName())
                .setSignature(SignatureFactory.create(method.getMangledCanonicalName(), emitSig.getReturnType(), ListUtil.concat(SOBJECT, emitSig.getParameterTypes())))
                .build();
    }

    /**
     * Virtual call to initializationCompleted() on the given type.
     */
    public static AsmMethod initializationCompleted(TypeInfo relationshipType) {
        // The relationship type is the defining class of the call; it takes no arguments and
        // returns void.
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeMethodName(relationshipType)
                .setFunction("initializationCompleted")
                .setSignature(VOID)
                .build();
    }

    /**
     * The same parameter shape as the addError(String, String) instance overload with the receiver
     * prepended: (SObject, String, String), returning void.
     */
    public static AsmMethod addErrorOne() {
        // A fixed descriptor on the runtime class, named "addError" directly rather than by a
        // mangled name.
        return AsmMethod.builder().invokeStatic()
                .setDefiningTypeAsByteCodeMethodName(InternalTypeInfos.SOBJECT_METHODS)
                .setFunction("addError")
                .setSignature(VOID, SOBJECT, STRING, STRING)
                .build();
    }

    /**
     * The (String, String, Boolean) addError shape with the receiver prepended; otherwise
     * identical to addErrorOne.
     */
    public static AsmMethod addErrorTwo() {
        // Only the trailing BOOLEAN parameter differs from addErrorOne.
        return AsmMethod.builder().invokeStatic()
                .setDefiningTypeAsByteCodeMethodName(InternalTypeInfos.SOBJECT_METHODS)
                .setFunction("addError")
                .setSignature(VOID, SOBJECT, STRING, STRING, TypeInfos.BOOLEAN)
                .build();
    }
}
