/*
 * Produces AsmMethod descriptors for static calls into the runtime Database class named by
 * DATABASE_CLASS_REF. They cover dynamic queries, query locators, the DML operations and schema
 * token lookups. Each factory builds a new descriptor on every call. The first type given to
 * setSignature is the return type and the rest are parameter types. Single-record and list forms
 * of DML take their return type from the DmlOperation constant's type or listType field.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class DatabaseMethods {

	private static final String DATABASE_CLASS_REF = "com/salesforce/api/Database";

	private DatabaseMethods() {}

	/**
	 * Returns Integer from a String and a Map, and is the counting form of queryMap below, which
	 * takes the same two parameters.
	 */
	public static AsmMethod countQueryMap() {
		return AsmMethod.builder()
				.invokeStatic()
				.setDefiningTypeName(DATABASE_CLASS_REF)
				.setFunction("countQueryMap")
				.setSignature(TypeInfos.INTEGER,
						TypeInfos.STRING,
						TypeInfos.MAP)
				.build();
	}


	/**
	 * Takes a String, a Map and two Booleans, and returns the internal query-locator type rather
	 * than a list of records.
	 */
	public static AsmMethod getQueryLocator() {
		return AsmMethod.builder()
				.invokeStatic()
				.setDefiningTypeName(DATABASE_CLASS_REF)
				.setFunction("getQueryLocator")
				.setSignature(InternalTypeInfos.DATABASE_QUERY_LOCATOR,
						TypeInfos.STRING,
						TypeInfos.MAP,
						TypeInfos.BOOLEAN,
						TypeInfos.BOOLEAN)
				.build();
	}

	/**
	 * Returns a list of SObjects rather than a typed list, so any narrowing to a specific SObject
	 * type happens outside this descriptor.
	 */
	public static AsmMethod queryMap() {
		return AsmMethod.builder()
				.invokeStatic()
				.setDefiningTypeName(DATABASE_CLASS_REF)
				.setFunction("queryMap")
				.setSignature(ReifiedTypeInfos.SOBJECT_LIST,
						TypeInfos.STRING, TypeInfos.MAP)
				.build();
	}

	/**
	 * Accepts only INSERT, UPDATE, UNDELETE and DELETE, which share the one-record-in shape.
	 * UPSERT and MERGE have their own factories below because their runtime methods take extra
	 * parameters.
	 */
	public static AsmMethod dml(DmlOperation op) {
		assert (op == DmlOperation.INSERT) ||
				(op == DmlOperation.UPDATE) ||
				(op == DmlOperation.UNDELETE) ||
				(op == DmlOperation.DELETE);

		return AsmMethod.builder()
				.invokeStatic()
				.setDefiningTypeName(DATABASE_CLASS_REF)
				.setFunction(op.function)
				.setSignature(op.type,
						TypeInfos.SOBJECT)
				.build();
	}

	/**
	 * Accepts the same four operations as dml, but returns op.listType and takes an SObject list.
	 * For example, UPDATE on a list becomes UPDATE.function with signature (UPDATE.listType,
	 * SObject list).
	 */
	public static AsmMethod dmlList(DmlOperation op) {
		assert (op == DmlOperation.INSERT) ||
				(op == DmlOperation.UPDATE) ||
				(op == DmlOperation.UNDELETE) ||
				(op == DmlOperation.DELETE);

		return AsmMethod.builder()
				.invokeStatic()
				.setDefiningTypeName(DATABASE_CLASS_REF)
				.setFunction(op.function)
				.setSignature(op.listType,
						ReifiedTypeInfos.SOBJECT_LIST)
				.build();
	}

	/**
	 * A separate runtime method that returns a list of Ids from a list of SObjects, apart from the
	 * undelete reached through dmlList.
	 */
	public static AsmMethod dmlUndeleteId() {
		return AsmMethod.builder()
				.invokeStatic()
				.setDefiningTypeName(DATABASE_CLASS_REF)
				.setFunction("undeleteIdFromDml")
				.setSignature(ReifiedTypeInfos.ID_LIST,
						ReifiedTypeInfos.SOBJECT_LIST)
				.build();
	}

	/**
	 * Upsert takes the record followed by three String arguments, which is why it cannot go
	 * through dml.
	 */
	public static AsmMethod dmlUpsert() {
		return AsmMethod.builder()
				.invokeStatic()
				.setDefiningTypeName(DATABASE_CLASS_REF)
				.setFunction(DmlOperation.UPSERT.function)
				.setSignature(DmlOperation.UPSERT.type,
						TypeInfos.SOBJECT,
						TypeInfos.STRING,
						TypeInfos.STRING,
						TypeInfos.STRING)
				.build();
	}

	public static AsmMethod dmlUpsertList() {
		return AsmMethod.builder()
				.invokeStatic()
				.setDefiningTypeName(DATABASE_CLASS_REF)
				.setFunction(DmlOperation.UPSERT.function)
				.setSignature(DmlOperation.UPSERT.listType,
						ReifiedTypeInfos.SOBJECT_LIST,
						TypeInfos.STRING,
						TypeInfos.STRING,
						TypeInfos.STRING)
				.build();
	}


	/**
	 * Merge passes two SObjects. dmlMergeList keeps a single SObject first and replaces the second
	 * with a list.
	 */
	public static AsmMethod dmlMerge() {
		return AsmMethod.builder()
				.invokeStatic()
				.setDefiningTypeName(DATABASE_CLASS_REF)
				.setFunction(DmlOperation.MERGE.function)
				.setSignature(DmlOperation.MERGE.type,
						TypeInfos.SOBJECT,
						TypeInfos.SOBJECT)
				.build();
	}

	public static AsmMethod dmlMergeList() {
		return AsmMethod.builder()
				.invokeStatic()
				.setDefiningTypeName(DATABASE_CLASS_REF)
				.setFunction(DmlOperation.MERGE.function)
				.setSignature(DmlOperation.MERGE.listType,
						TypeInfos.SOBJECT,
						ReifiedTypeInfos.SOBJECT_LIST)
				.build();
	}

	public static AsmMethod getSObjectType() {
		return AsmMethod.builder()
				.invokeStatic()
				.setDefiningTypeName(DATABASE_CLASS_REF)
				.setFunction("getSObjectType")
				.setSignature(TypeInfos.OBJECT, TypeInfos.STRING)
				.build();
	}


	/**
	 * Returns the internal field-token type from three Strings.
	 */
	public static AsmMethod getApexFieldToken() {
		return AsmMethod.builder()
				.invokeStatic()
				.setDefiningTypeName(DATABASE_CLASS_REF)
				.setFunction("getApexFieldToken")
				.setSignature(InternalTypeInfos.SCHEMA_SOBJECT_FIELD, TypeInfos.STRING, TypeInfos.STRING, TypeInfos.STRING)
				.build();
	}
}
