/*
 * Declares the built-in Apex Map methods as a memoized method table for the semantic checker. It
 * also exposes a put entry builder for caller-chosen key and value types, and an AsmMethod
 * descriptor for the emitted put call. Every entry is a global, built-in instance method defined
 * on MAP. Signatures written with the key type K and the value type V emit Object-based signatures
 * through setEmitSignature. The put entry in the table is built by the same buildPut method that
 * callers outside the table use, and its emitted signature matches the put descriptor.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.bcl.validators.SObjectCollectionValidator;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import static apex.jorje.semantic.ast.modifier.ModifiersConstants.GLOBAL;
import static apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation.DEFAULT_ALLOW_TESTING;
import static apex.jorje.semantic.common.initializer.Initializers.memoize;
import static apex.jorje.semantic.symbol.member.method.Generated.BUILT_IN;
import static apex.jorje.semantic.symbol.type.ArgumentTypeInfos.K;
import static apex.jorje.semantic.symbol.type.ArgumentTypeInfos.V;
import static apex.jorje.semantic.symbol.type.GenericTypeInfoFactory.createList;
import static apex.jorje.semantic.symbol.type.GenericTypeInfoFactory.createMap;
import static apex.jorje.semantic.symbol.type.GenericTypeInfoFactory.createSet;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_SOBJECT_TYPE;
import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.ID;
import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;

public class MapMethods {
    /**
     * The get method ignores its type argument. mapType, keySet and valueList are Map<K,V>, Set<K>
     * and List<V>, the generic types the entries below are written in.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = memoize( new Initializer<MethodTable, TypeInfo>() {
        @Override
        public MethodTable get(TypeInfo type) {
            TypeInfo mapType = createMap(K, V);
            TypeInfo keySet = createSet(K);
            TypeInfo valueList = createList(V);

            // putBytecode is checked under its own name but emits a call to put(Object, Object)
            // returning Object, the same runtime method as put. Both putAll overloads, taking
            // Map<K,V> or a list of SObjects, emit putAll(Object) void. values has Apex type
            // List<V> but emits with the OBJECT_LIST return type. getId carries
            // DEFAULT_ALLOW_TESTING, while entrySet and putBytecode build an annotation with
            // setAllowInternalSfdc and setAllowInApexFiles.
            return MethodTableFactory.create(
                    getInstanceBuilder().setReturnType(VOID).setName("clear").build(),
                    getInstanceBuilder().setReturnType(mapType).setName("clone").setEmitSignature("clone", OBJECT).setDuckTyped().build(),
                    getInstanceBuilder().setReturnType(BOOLEAN).setName("containsKey").setNamedParameterTypes(K).setEmitSignature("containsKey", BOOLEAN, OBJECT).build(),
                    getInstanceBuilder().setReturnType(mapType).setName("deepClone").setEmitSignature("deepClone", OBJECT).setDuckTyped().setValidators(SObjectCollectionValidator.INSTANCE).build(),
                    getInstanceBuilder().setReturnType(V).setName("get").setNamedParameterTypes(K).setEmitSignature("get", OBJECT, OBJECT).build(),
                    getInstanceBuilder().setReturnType(OBJECT).setName("entrySet").setJavaSfdcOnlyAnnotation(
                            JavaSfdcOnlyAnnotation.builder()
                                    .setAllowInternalSfdc()
                                    .setAllowInApexFiles()
                                    .build()
                    ).build(),
                    getInstanceBuilder().setReturnType(ID).setName("getId").setNamedParameterTypes(K).setEmitSignature("getId", OBJECT, OBJECT).setJavaSfdcOnlyAnnotation(DEFAULT_ALLOW_TESTING).build(),
                    getInstanceBuilder().setReturnType(SCHEMA_SOBJECT_TYPE).setName("getSObjectType").setValidators(SObjectCollectionValidator.INSTANCE).build(),
                    getInstanceBuilder().setReturnType(BOOLEAN).setName("isEmpty").setNamedParameterTypes().build(),
                    getInstanceBuilder().setReturnType(keySet).setName("keySet").setEmitSignature("keySet", OBJECT).build(),
                    buildPut(K, V),
                    getInstanceBuilder().setReturnType(V).setName("putBytecode").setNamedParameterTypes(K, V).setEmitSignature("put", OBJECT, OBJECT, OBJECT).setJavaSfdcOnlyAnnotation(
                            JavaSfdcOnlyAnnotation.builder()
                                    .setAllowInternalSfdc()
                                    .setAllowInApexFiles()
                                    .build()
                    ).build(),
                    getInstanceBuilder().setReturnType(VOID).setName("putAll").setNamedParameterTypes(mapType).setEmitSignature("putAll", VOID, OBJECT).build(),
                    getInstanceBuilder().setReturnType(VOID).setName("putAll").setNamedParameterTypes(ReifiedTypeInfos.SOBJECT_LIST).setEmitSignature("putAll", VOID, OBJECT).build(),
                    getInstanceBuilder().setReturnType(V).setName("remove").setNamedParameterTypes(K).setEmitSignature("remove", OBJECT, OBJECT).build(),
                    getInstanceBuilder().setReturnType(INTEGER).setName("size").build(),
                    getInstanceBuilder().setReturnType(valueList).setName("values").setEmitSignature("values", ReifiedTypeInfos.OBJECT_LIST).build(),

                    // Object methods
                    getInstanceBuilder().setReturnType(INTEGER).setName("hashCode").build(),
                    getInstanceBuilder().setReturnType(BOOLEAN).setName("equals").setNamedParameterTypes(OBJECT).build()
            );
        }
    });

    /**
     * Blocks instantiation; all members are static.
     */
    private MapMethods() {
    }

    /**
     * Presets BUILT_IN, the MAP defining type and GLOBAL modifiers for every entry.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder().setGenerated(BUILT_IN).setDefiningType(TypeInfos.MAP).setModifiers(GLOBAL);
    }

    /**
     * Builds a put entry whose parameters are the given key and value types; the return type is
     * always V and the emitted call is always put(Object, Object) returning Object. For example,
     * buildPut(K, V) gives the table's own entry, put(K, V) returning V.
     */
    public static MethodInfo buildPut(TypeInfo keyType, TypeInfo valueType) {
        return getInstanceBuilder().setReturnType(V).setName("put").setNamedParameterTypes(keyType, valueType).setEmitSignature("put", OBJECT, OBJECT, OBJECT).build();
    }

    /**
     * Virtual call put(Object, Object) returning Object on the bytecode class named for mapType,
     * the same signature that buildPut and putBytecode emit.
     */
    public static AsmMethod put(TypeInfo mapType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeMethodName(mapType)
                .setFunction("put")
                .setSignature(OBJECT, OBJECT, OBJECT)
                .build();
    }
}
