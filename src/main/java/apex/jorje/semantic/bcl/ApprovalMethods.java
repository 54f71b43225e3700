/*
 * Declares the built-in static methods of the system approval type for symbol lookup. The METHODS
 * initializer builds a method table from six entries, each starting from a shared builder setup
 * that fixes the defining type, built-in origin and global static modifiers. There are two method
 * names: process in four overloads and describeWorkitemActions in two.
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
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

class ApprovalMethods {

    static final Initializer<MethodTable, TypeInfo> METHODS = Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {
        // The type argument is not read, so the table built does not depend on which type asks for
        // it.
        @Override public MethodTable get(TypeInfo type) {
            // The generic list types are built once here and shared by the overloads below.
            TypeInfo listRequest = GenericTypeInfoFactory.createList(InternalTypeInfos.APPROVAL_PROCESS_REQUEST);
            TypeInfo listResponse = GenericTypeInfoFactory.createList(InternalTypeInfos.APPROVAL_PROCESS_RESPONSE);
            TypeInfo listActionResult = GenericTypeInfoFactory.createList(InternalTypeInfos.APPROVAL_DESCRIBE_WORKITEM_ACTION_RESULT);
            // process takes one request or a list of requests, each with or without a trailing
            // Boolean, and returns a response or a list to match. describeWorkitemActions takes a
            // list of IDs and returns a list of results, or a single ID and returns one result.
            return MethodTableFactory.create(
                getStaticBuilder()
                    .setReturnType(InternalTypeInfos.APPROVAL_PROCESS_RESPONSE)
                    .setName("process")
                    .setNamedParameterTypes(InternalTypeInfos.APPROVAL_PROCESS_REQUEST)
                    .build(),

                getStaticBuilder()
                    .setReturnType(InternalTypeInfos.APPROVAL_PROCESS_RESPONSE)
                    .setName("process")
                    .setNamedParameterTypes(InternalTypeInfos.APPROVAL_PROCESS_REQUEST, TypeInfos.BOOLEAN)
                    .build(),

                getStaticBuilder()
                    .setReturnType(listResponse)
                    .setName("process")
                    .setNamedParameterTypes(listRequest)
                    .build(),

                getStaticBuilder()
                    .setReturnType(listResponse)
                    .setName("process")
                    .setNamedParameterTypes(listRequest, TypeInfos.BOOLEAN)
                    .build(),

                getStaticBuilder()
                    .setReturnType(listActionResult)
                    .setName("describeWorkitemActions")
                    .setNamedParameterTypes(GenericTypeInfoFactory.createList(TypeInfos.ID))
                    .build(),

                getStaticBuilder()
                    .setReturnType(InternalTypeInfos.APPROVAL_DESCRIBE_WORKITEM_ACTION_RESULT)
                    .setName("describeWorkitemActions")
                    .setNamedParameterTypes(TypeInfos.ID)
                    .build()
            );
        }
    });

    /**
     * Each call returns a new builder, so settings made for one entry never carry into the next.
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
            .setGenerated(Generated.BUILT_IN)
            .setDefiningType(InternalTypeInfos.SYSTEM_APPROVAL)
            .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }
}
