/*
 * Describes the built-in instance methods of the Exception type and one bytecode call target for
 * it. METHODS yields a method table of sixteen entries, each started from getInstanceBuilder. So
 * all of them share the Exception defining type, the BUILT_IN marker and global virtual modifiers,
 * and they differ only in name, return type and parameters. The anonymous initializer ignores the
 * type it is handed, so the same entries come back whichever type asks. getMessage stands apart
 * from the table: it yields an AsmMethod describing a virtual call to getMessage on Exception's
 * bytecode class, returning String.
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
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class ExceptionMethods {

    private ExceptionMethods() {
    }

    /**
     * Supplies the settings every entry in METHODS has in common; each entry then adds its return
     * type, name and any parameters before build. Every entry calls this afresh rather than
     * reusing one builder across entries.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.EXCEPTION)
                .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
    }

    /**
     * Method table for Exception, wrapped by Initializers.memoize; the inner get never reads its
     * TypeInfo argument, so its result depends on nothing the caller passes.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(
                    new Initializer<MethodTable, TypeInfo>() {
                        @Override
                        public MethodTable get(TypeInfo type) {
                            // The entries fall into groups. First come message, line-number and
                            // stack-trace accessors, then getNumDml and the getDml* family, each
                            // taking one Integer argument and returning a String, a String list,
                            // an SObject field list or the system status-code type. Next are
                            // getTypeName, and initCause and getCause for chaining, both typed on
                            // Exception itself. Last is a void entry named <init>, the JVM's name
                            // for a constructor.
                            return MethodTableFactory.create(getInstanceBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("getMessage").build(),

                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.VOID)
                                            .setName("setMessage")
                                            .setNamedParameterTypes(TypeInfos.STRING)
                                            .build(),

                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.INTEGER)
                                            .setName("getLineNumber").build(),

                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("getStackTraceString").build(),

                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.INTEGER)
                                            .setName("getNumDml").build(),

                                    // Database Exception
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.INTEGER)
                                            .setName("getDmlIndex")
                                            .setNamedParameterTypes(TypeInfos.INTEGER)
                                            .build(),

                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("getDmlId")
                                            .setNamedParameterTypes(TypeInfos.INTEGER)
                                            .build(),

                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("getDmlStatusCode")
                                            .setNamedParameterTypes(TypeInfos.INTEGER)
                                            .build(),

                                    getInstanceBuilder()
                                            .setReturnType(ReifiedTypeInfos.STRING_LIST)
                                            .setName("getDmlFieldNames")
                                            .setNamedParameterTypes(TypeInfos.INTEGER)
                                            .build(),

                                    getInstanceBuilder()
                                            .setReturnType(ReifiedTypeInfos.SOBJECT_FIELD_LIST)
                                            .setName("getDmlFields")
                                            .setNamedParameterTypes(TypeInfos.INTEGER)
                                            .build(),

                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("getDmlMessage")
                                            .setNamedParameterTypes(TypeInfos.INTEGER)
                                            .build(),

                                    getInstanceBuilder()
                                            .setReturnType(InternalTypeInfos.SYSTEM_STATUS_CODE)
                                            .setName("getDmlType")
                                            .setNamedParameterTypes(TypeInfos.INTEGER)
                                            .build(),
                                    // End Database Exception

                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("getTypeName").build(),

                                    // Exception chaining
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.VOID)
                                            .setName("initCause")
                                            .setNamedParameterTypes(TypeInfos.EXCEPTION)
                                            .build(),

                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.EXCEPTION)
                                            .setName("getCause")
                                            .build(),

                                    getInstanceBuilder().setReturnType(TypeInfos.VOID)
                                            .setName("<init>")
                                            .build()
                            );
                        }
                    });

    /**
     * Describes a virtual call to getMessage on Exception's bytecode class. The single type in the
     * signature is the String result, which lines up with the getMessage table entry; that entry
     * also declares no parameters.
     */
    public static AsmMethod getMessage() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeMethodName(TypeInfos.EXCEPTION)
                .setFunction("getMessage")
                .setSignature(TypeInfos.STRING)
                .build();
    }
}
