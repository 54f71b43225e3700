/*
 * Describes the members every Apex Object exposes to the semantic layer, and builds JVM call
 * descriptors for Object-level methods. The hashCode and equals descriptors are memoized
 * suppliers: each is built on its first get() and then shared, both by the METHODS table and by
 * any other caller. METHODS never reads its type argument, so every type it is asked about gets a
 * table of the same four Object-defined entries: toString, hashCode, equals and the <init>
 * constructor. The AsmMethod factories all produce invokespecial descriptors, either on a
 * caller-given class or on OBJECT itself.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;

public class ObjectMethods {
    /**
     * Built on the first get() call; later calls return that same MethodInfo, so METHODS and
     * outside callers share one instance.
     */
    public static final Supplier<MethodInfo> HASH_CODE_METHOD = Suppliers.memoize(new Supplier<MethodInfo>() {
        @Override
        public MethodInfo get() {
            return getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("hashCode")
                    .build();
        }
    });

    /**
     * Declared as equals(Object) returning Apex Boolean, defined on OBJECT like every entry built
     * through getInstanceBuilder.
     */
    public static final Supplier<MethodInfo> EQUALS_METHOD = Suppliers.memoize(new Supplier<MethodInfo>() {
        @Override
        public MethodInfo get() {
            return getInstanceBuilder()
                    .setReturnType(BOOLEAN)
                    .setName("equals")
                    .setNamedParameterTypes(OBJECT)
                    .build();
        }
    });

    /**
     * The type argument is unused, so the resulting table is identical for every type; all entries
     * come from getInstanceBuilder and are therefore defined on OBJECT.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {
        @Override
        public MethodTable get(TypeInfo type) {
            MethodInfo toString = getInstanceBuilder()
                    .setReturnType(STRING)
                    .setName("toString")
                    .build();
            // "<init>" is the JVM's constructor name; it is entered with a void return and no
            // parameters.
            MethodInfo init = getInstanceBuilder()
                    .setReturnType(TypeInfos.VOID)
                    .setName("<init>")
                    .build();
            return MethodTableFactory.create(toString, HASH_CODE_METHOD.get(), EQUALS_METHOD.get(), init);
        }
    });

    private ObjectMethods() {}


    /**
     * Constructor calls in JVM bytecode use invokespecial with a void return; for example,
     * constructor(T, STRING) describes T.<init>(String)V.
     */
    public static AsmMethod constructor(TypeInfo type, TypeInfo... params) {
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningTypeAsByteCodeMethodName(type)
                .setFunction("<init>")
                .setSignature(VOID, params)
                .build();
    }

    public static AsmMethod equalsBridge(TypeInfo classType, String function) {
        // The check ignores case, but the caller's spelling is kept as the emitted function name.
        // It only runs when assertions are enabled.
        assert "equals".equalsIgnoreCase(function);
        // Uses the Apex BOOLEAN return type with one OBJECT parameter, unlike javaEquals, which
        // uses the primitive boolean.
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningTypeAsByteCodeMethodName(classType)
                .setFunction(function)
                .setSignature(BOOLEAN, OBJECT)
                .build();
    }
    /**
     * The primitive boolean return matches the JVM signature of java.lang.Object.equals(Object).
     */
    public static AsmMethod javaEquals() {
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningTypeAsByteCodeMethodName(OBJECT)
                .setFunction("equals")
                .setSignature(InternalTypeInfos.PRIMITIVE_BOOLEAN, OBJECT)
                .build();
    }
    public static AsmMethod hashCodeBridge(TypeInfo classType, String function) {
        // The same case-insensitive, assertion-only check as equalsBridge. The given spelling
        // becomes the function name.
        assert "hashCode".equalsIgnoreCase(function);
        // No parameters, with the Apex INTEGER return type.
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningTypeAsByteCodeMethodName(classType)
                .setFunction(function)
                .setSignature(INTEGER)
                .build();
    }
    /**
     * The primitive int return matches the JVM signature of java.lang.Object.hashCode().
     */
    public static AsmMethod javaHashCode() {
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningTypeAsByteCodeMethodName(OBJECT)
                .setFunction("hashCode")
                .setSignature(InternalTypeInfos.PRIMITIVE_INTEGER)
                .build();
    }

    /**
     * Common base for every entry in METHODS and the two suppliers: marked built-in, defined on
     * OBJECT, and given GLOBAL_VIRTUAL modifiers.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(OBJECT)
                .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
    }
}
