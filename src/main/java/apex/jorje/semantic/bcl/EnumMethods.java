/*
 * Describes the methods Apex enum values offer, name and ordinal, as a method table, and builds
 * call descriptors for reading an ordinal, looking up a constant by name and calling an enum
 * constructor. The descriptors all name the internal ENUM base type except the constructor
 * overload, which takes a concrete enum type.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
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

public class EnumMethods {

    private EnumMethods() {}

    /**
     * Entries are global virtual rather than plain global, and are defined on the internal ENUM
     * base type instead of any concrete enum.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(InternalTypeInfos.ENUM)
                .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
    }

    /**
     * Memoized two-entry table: name() returns String and ordinal() returns Integer; neither takes
     * parameters, and the TypeInfo argument is not read.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(
                    new Initializer<MethodTable, TypeInfo>() {
                        @Override
                        public MethodTable get(TypeInfo type) {
                            return MethodTableFactory.create(
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("name")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.INTEGER)
                                            .setName("ordinal")
                                            .build());
                        }
                    });

    /**
     * Direct, non-virtual call to ordinal on the base enum type returning a primitive int, whereas
     * the table's ordinal entry returns the Apex Integer type.
     */
    public static AsmMethod ordinal() {
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningTypeAsByteCodeMethodName(InternalTypeInfos.ENUM)
                .setFunction("ordinal")
                .setSignature(InternalTypeInfos.PRIMITIVE_INTEGER)
                .build();
    }

    /**
     * A static call on the enum base type that takes a Class and a String. The return type is the
     * enum base type, matching the static method that is declared there.
     */
    public static AsmMethod valueOf(TypeInfo enumType) {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsByteCodeMethodName(InternalTypeInfos.ENUM)
                .setFunction("valueOf")
                .setSignature(InternalTypeInfos.ENUM, InternalTypeInfos.CLASS, TypeInfos.STRING)
                .build();
    }

    /**
     * Shortcut that targets the base enum type's constructor.
     */
    public static AsmMethod constructor() {
        return constructor(InternalTypeInfos.ENUM);
    }

    /**
     * "<init>" is the JVM's name for a constructor and invokeSpecial the instruction that calls
     * one; besides the void result it takes a String and a primitive int, the same kinds of value
     * name() and ordinal() expose.
     */
    public static AsmMethod constructor(TypeInfo enumType) {
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningTypeAsByteCodeMethodName(enumType)
                .setFunction("<init>")
                .setSignature(
                        TypeInfos.VOID, TypeInfos.STRING, InternalTypeInfos.PRIMITIVE_INTEGER)
                .build();
    }
}
