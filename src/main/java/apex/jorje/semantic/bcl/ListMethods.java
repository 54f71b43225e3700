/*
 * Declares the built-in Apex List methods as a memoized method table for the semantic checker, and
 * supplies AsmMethod descriptors that emitted code uses to call list methods. Each table entry
 * starts from getInstanceBuilder, so every entry is a global, built-in instance method defined on
 * the LIST type. Where the Apex signature is written with the element type T, setEmitSignature
 * gives the Object-based signature that the emitted call actually uses. The static factories below
 * each describe one virtual or special call on the bytecode class named for the list type they are
 * given.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.bcl.validators.SObjectCollectionValidator;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import static apex.jorje.semantic.ast.modifier.ModifiersConstants.GLOBAL;
import static apex.jorje.semantic.common.initializer.Initializers.memoize;
import static apex.jorje.semantic.symbol.member.method.Generated.BUILT_IN;
import static apex.jorje.semantic.symbol.type.ArgumentTypeInfos.T;
import static apex.jorje.semantic.symbol.type.GenericTypeInfoFactory.createList;
import static apex.jorje.semantic.symbol.type.GenericTypeInfoFactory.createSet;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_SOBJECT_TYPE;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SYSTEM_ITERATOR;
import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.SOBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;

/**
 * Holds only static members and is never instantiated.
 */
public class ListMethods {
    /**
     * The get method never reads its type argument, so every call builds the same entries in terms
     * of the placeholder T.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = memoize( new Initializer<MethodTable, TypeInfo>() {
        @Override
        public MethodTable get(TypeInfo type) {
            // elementSet, elementList and elementIterator are Set<T>, List<T> and a list iterator
            // over T, used below as parameter and return types.
            TypeInfo elementSet = createSet(T);
            TypeInfo elementList = createList(T);
            TypeInfo elementIterator = GenericTypeInfoFactory.createListIterator(T);

            // Overloads share a name and differ by named parameters: add(T) returns OBJECT while
            // add(Integer, T) returns void. Both addAll overloads, taking List<T> or Set<T>, emit
            // the same addAll(Object) void signature, so one runtime method serves both. The four
            // deepClone overloads take zero to three Boolean flags, and each is checked by
            // SObjectCollectionValidator. The getBytecode, getFirstSObjectBytecode and setBytecode
            // entries carry a JavaSfdcOnlyAnnotation built with setAllowInternalSfdc and
            // setAllowInApexFiles.
            return MethodTableFactory.create(
                    getInstanceBuilder().setReturnType(OBJECT).setName("add").setNamedParameterTypes(T).build(),
                    getInstanceBuilder().setReturnType(VOID).setName("add").setNamedParameterTypes(INTEGER, T).build(),
                    getInstanceBuilder().setReturnType(VOID).setName("addAll").setNamedParameterTypes(elementList).setEmitSignature("addAll", VOID, OBJECT).build(),
                    getInstanceBuilder().setReturnType(VOID).setName("addAll").setNamedParameterTypes(elementSet).setEmitSignature("addAll", VOID, OBJECT).build(),
                    getInstanceBuilder().setReturnType(OBJECT).setName("chunkIterator").setNamedParameterTypes(BOOLEAN).build(),
                    getInstanceBuilder().setReturnType(VOID).setName("clear").build(),
                    getInstanceBuilder().setReturnType(elementList).setName("clone").setEmitSignature("clone", OBJECT).setDuckTyped().build(),
                    getInstanceBuilder().setReturnType(elementList).setName("deepClone").setEmitSignature("deepClone", OBJECT).setDuckTyped().setValidators(SObjectCollectionValidator.INSTANCE).build(),
                    getInstanceBuilder().setReturnType(elementList).setName("deepClone").setNamedParameterTypes(BOOLEAN).setEmitSignature("deepClone", OBJECT, BOOLEAN).setDuckTyped().setValidators(SObjectCollectionValidator.INSTANCE).build(),
                    getInstanceBuilder().setReturnType(elementList).setName("deepClone").setNamedParameterTypes(BOOLEAN, BOOLEAN).setEmitSignature("deepClone", OBJECT, BOOLEAN, BOOLEAN).setDuckTyped().setValidators(SObjectCollectionValidator.INSTANCE).build(),
                    getInstanceBuilder().setReturnType(elementList).setName("deepClone").setNamedParameterTypes(BOOLEAN, BOOLEAN, BOOLEAN).setEmitSignature("deepClone", OBJECT, BOOLEAN, BOOLEAN, BOOLEAN).setDuckTyped().setValidators(SObjectCollectionValidator.INSTANCE).build(),
                    getInstanceBuilder().setReturnType(T).setName("get").setNamedParameterTypes(INTEGER).setEmitSignature("get", OBJECT, INTEGER).build(),
                    getInstanceBuilder().setReturnType(T).setName("getBytecode").setNamedParameterTypes(INTEGER).setJavaSfdcOnlyAnnotation(
                            JavaSfdcOnlyAnnotation.builder()
                                    .setAllowInternalSfdc()
                                    .setAllowInApexFiles()
                                    .build()
                    ).build(),
                    getInstanceBuilder().setReturnType(SOBJECT).setName("getFirstSObjectBytecode").setNamedParameterTypes(STRING).setJavaSfdcOnlyAnnotation(
                            JavaSfdcOnlyAnnotation.builder()
                                    .setAllowInternalSfdc()
                                    .setAllowInApexFiles()
                                    .build()
                    ).build(),
                    getInstanceBuilder().setReturnType(SCHEMA_SOBJECT_TYPE).setName("getSObjectType").setValidators(SObjectCollectionValidator.INSTANCE).setEmitSignature("getSObjectType", OBJECT).build(),
                    getInstanceBuilder().setReturnType(BOOLEAN).setName("isEmpty").setNamedParameterTypes().build(),
                    getInstanceBuilder().setReturnType(elementIterator).setName("iterator").setEmitSignature("iterator", SYSTEM_ITERATOR).build(),
                    getInstanceBuilder().setReturnType(VOID).setName("readonly").build(),
                    getInstanceBuilder().setReturnType(T).setName("remove").setNamedParameterTypes(INTEGER).setEmitSignature("remove", OBJECT, INTEGER).build(),
                    getInstanceBuilder().setReturnType(VOID).setName("set").setNamedParameterTypes(INTEGER, T).setEmitSignature("set", VOID, INTEGER, OBJECT).build(),
                    getInstanceBuilder().setReturnType(VOID).setName("setBytecode").setNamedParameterTypes(INTEGER, T).setEmitSignature("setBytecode", VOID, INTEGER, OBJECT).setJavaSfdcOnlyAnnotation(
                            JavaSfdcOnlyAnnotation.builder()
                                    .setAllowInternalSfdc()
                                    .setAllowInApexFiles()
                                    .build()
                    ).build(),
                    getInstanceBuilder().setReturnType(INTEGER).setName("size").build(),
                    getInstanceBuilder().setReturnType(VOID).setName("sort").build(),

                    // Object methods
                    getInstanceBuilder().setReturnType(INTEGER).setName("hashCode").build(),
                    getInstanceBuilder().setReturnType(BOOLEAN).setName("equals").setNamedParameterTypes(OBJECT).build()
            );
        }
    });

    /**
     * Blocks instantiation; callers use METHODS and the static factories.
     */
    private ListMethods() {
    }

    /**
     * Common starting point for every table entry: it presets BUILT_IN generation, the LIST
     * defining type and GLOBAL modifiers, and callers add the return type, name, parameters and
     * any emit signature.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder().setGenerated(BUILT_IN).setDefiningType(TypeInfos.LIST).setModifiers(GLOBAL);
    }

    /**
     * Describes a virtual call to addNoReturn(Object) returning void on the bytecode class derived
     * from listType, unlike add below, which returns Object.
     */
    public static AsmMethod addNoReturn(TypeInfo listType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeMethodName(listType)
                .setFunction("addNoReturn")
                .setSignature(VOID, OBJECT)
                .build();
    }

    /**
     * The emitted form of the add(T) entry: T is erased to Object, so the call is add(Object)
     * returning Object.
     */
    public static AsmMethod add(TypeInfo listType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeMethodName(listType)
                .setFunction("add")
                .setSignature(OBJECT, OBJECT)
                .build();
    }

    /**
     * Matches the getBytecode(Integer) entry, with the T return type erased to Object.
     */
    public static AsmMethod getByteCode(TypeInfo listType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeMethodName(listType)
                .setFunction("getBytecode")
                .setSignature(OBJECT, INTEGER)
                .build();
    }

    /**
     * Matches the emit signature of the setBytecode table entry, (Integer, Object) returning void.
     */
    public static AsmMethod setByteCode(TypeInfo listType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeMethodName(listType)
                .setFunction("setBytecode")
                .setSignature(VOID, INTEGER, OBJECT)
                .build();
    }

    /**
     * Virtual call with no arguments and a void result, the same shape as the readonly table
     * entry.
     */
    public static AsmMethod readonly(TypeInfo listType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeMethodName(listType)
                .setFunction("readonly")
                .setSignature(VOID)
                .build();
    }

    /**
     * Uses the same addAll(Object) void signature that both addAll table entries emit, so one
     * descriptor serves List and Set arguments alike.
     */
    public static AsmMethod addAll(TypeInfo listType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeMethodName(listType)
                .setFunction("addAll")
                .setSignature(VOID, OBJECT)
                .build();
    }

    /**
     * Unlike the other factories, it takes no type argument: the owner is always the plain LIST
     * type. The call is getFirstSObjectBytecode(String) returning SObject.
     */
    public static AsmMethod getFirstSObjectBytecode() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeMethodName(TypeInfos.LIST)
                .setFunction("getFirstSObjectBytecode")
                .setSignature(SOBJECT, STRING)
                .build();
    }

    /**
     * The caller supplies both the owner type and the return type, so the descriptor follows
     * whatever iterator type the caller chooses. The call takes no arguments.
     */
    public static AsmMethod iterator(TypeInfo definingType, TypeInfo returnType) {
        return AsmMethod.builder()
                .setDefiningTypeAsByteCodeMethodName(definingType)
                .setFunction("iterator")
                .setSignature(returnType)
                .invokeVirtual()
                .build();
    }

    /**
     * Like iterator, but with one Boolean argument, matching the chunkIterator(Boolean) table
     * entry; the caller picks the owner and the return type.
     */
    public static AsmMethod chunkIterator(TypeInfo definingType, TypeInfo returnType) {
        return AsmMethod.builder()
                .setDefiningTypeAsByteCodeMethodName(definingType)
                .setFunction("chunkIterator")
                .setSignature(returnType, BOOLEAN)
                .invokeVirtual()
                .build();
    }

    /**
     * invokeSpecial on <init> with a no-argument void signature is the JVM form of a constructor
     * call. It only runs on a new, not yet initialized instance of the class named for listType.
     */
    public static AsmMethod constructor(TypeInfo listType) {
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningTypeAsByteCodeMethodName(listType)
                .setFunction("<init>")
                .setSignature(VOID)
                .build();
    }
}
