/*
 * Shared, prebuilt parameterized collection types (lists, sets and maps over built-in element
 * types), exposed as interface constants so callers can use, for example, a List of String without
 * building one each time.
 */
package apex.jorje.semantic.symbol.type;

public interface ReifiedTypeInfos {

    GenericTypeInfo INTEGER_LIST = GenericTypeInfoFactory.createList(TypeInfos.INTEGER);
    GenericTypeInfo STRING_LIST = GenericTypeInfoFactory.createList(TypeInfos.STRING);
    GenericTypeInfo SOBJECT_LIST = GenericTypeInfoFactory.createList(TypeInfos.SOBJECT);
    /**
     * Builds on SOBJECT_LIST, so it must stay after that constant, since interface fields are
     * initialized in textual order.
     */
    GenericTypeInfo SOBJECT_LIST_LIST = GenericTypeInfoFactory.createList(SOBJECT_LIST);
    GenericTypeInfo ID_LIST = GenericTypeInfoFactory.createList(TypeInfos.ID);
    GenericTypeInfo SOBJECT_FIELD_LIST = GenericTypeInfoFactory.createList(InternalTypeInfos.SCHEMA_SOBJECT_FIELD);

    GenericTypeInfo STRING_SET = GenericTypeInfoFactory.createSet(TypeInfos.STRING);

    GenericTypeInfo STRING_TO_STRING_MAP =
          GenericTypeInfoFactory.createMap(TypeInfos.STRING, TypeInfos.STRING);
    GenericTypeInfo STRING_TO_SOBJECT_MAP =
          GenericTypeInfoFactory.createMap(TypeInfos.STRING, TypeInfos.SOBJECT);
    GenericTypeInfo STRING_TO_ID_MAP =
          GenericTypeInfoFactory.createMap(TypeInfos.STRING, TypeInfos.ID);
    GenericTypeInfo ID_TO_STRING_MAP =
          GenericTypeInfoFactory.createMap(TypeInfos.ID, TypeInfos.STRING);
    GenericTypeInfo ID_TO_SOBJECT_MAP =
          GenericTypeInfoFactory.createMap(TypeInfos.ID, TypeInfos.SOBJECT);
    GenericTypeInfo STRING_TO_OBJECT_MAP =
            GenericTypeInfoFactory.createMap(TypeInfos.STRING, TypeInfos.OBJECT);

    GenericTypeInfo OBJECT_LIST = GenericTypeInfoFactory.createList(TypeInfos.OBJECT);
    GenericTypeInfo OBJECT_SET = GenericTypeInfoFactory.createSet(TypeInfos.OBJECT);
}
