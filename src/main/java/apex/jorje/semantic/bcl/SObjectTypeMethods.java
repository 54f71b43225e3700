/*
 * Builds JVM call descriptors for a two-step describe chain: getDescribe is called virtually on an
 * SObjectType and returns a DescribeSObjectResult, on which getFields is then called virtually to
 * get the SObjectType fields object.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;

public class SObjectTypeMethods {
    /**
     * Virtual call to SObjectType.getDescribe.
     */
    public static AsmMethod getDescribe() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeName(InternalTypeInfos.SCHEMA_SOBJECT_TYPE)
                .setFunction("getDescribe")
                .setSignature(InternalTypeInfos.SCHEMA_DESCRIBE_SOBJECT_RESULT)
                .build();
    }

    /**
     * Its receiver is a DescribeSObjectResult, so emitted code needs getDescribe's result on the
     * stack before this call.
     */
    public static AsmMethod getFields() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeName(InternalTypeInfos.SCHEMA_DESCRIBE_SOBJECT_RESULT)
                .setFunction("getFields")
                .setSignature(InternalTypeInfos.SCHEMA_SOBJECT_TYPE_FIELDS)
                .build();
    }
}
