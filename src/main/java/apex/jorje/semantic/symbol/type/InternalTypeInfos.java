/*
 * Declares the fixed type infos that the semantic layer uses for built-in, System, Database,
 * SObject, Approval, ApexPages, Flow and Schema types that have no source of their own. Each
 * constant is put together with InternalTypeInfo.builder(). The setters record byte code name,
 * Apex name, namespace, basic type, unit type, parents, modifiers or type arguments, and the chain
 * is finished by buildResolved(). Two shared parent-table initializers at the top are reused by
 * the System types that declare a parent. Types with the same short name, such as BusinessHours or
 * Approval, appear more than once and are told apart by namespace and basic type.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.EnumMethods;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;

/**
 * Fields of an interface are implicitly public static final and are initialised in textual order.
 * Because Java forbids forward references, a constant such as PARENT_EXCEPTION must stay above
 * every constant that uses it.
 */
public interface InternalTypeInfos {

    /**
     * The lambda ignores its TypeInfo argument, so the table it builds depends only on
     * TypeInfos.EXCEPTION. That field is read only when the initializer is invoked, not while this
     * interface's constants are being initialised.
     */
    Initializer<ParentTable, TypeInfo> PARENT_EXCEPTION = Initializers.memoize( parent ->
            ParentTableFactory.create( TypeInfos.EXCEPTION ) );

    /**
     * Same shape as PARENT_EXCEPTION but rooted at TypeInfos.OBJECT. It is shared by
     * SYSTEM_APPROVAL, SYSTEM_BUSINESS_HOURS, SYSTEM_ROUNDING_MODE and APEX_OBJECT.
     */
    Initializer<ParentTable, TypeInfo> PARENT_OBJECT = Initializers.memoize( parent ->
            ParentTableFactory.create( TypeInfos.OBJECT ) );

    /* Built-in */

    InternalTypeInfo THROWABLE = InternalTypeInfo.builder()
            .setNameViaClass( Throwable.class )
            .buildResolved();

    /**
     * Like THROWABLE above, this takes its name straight from a Java class through setNameViaClass
     * and sets no namespace, parents or basic type.
     */
    InternalTypeInfo CLASS = InternalTypeInfo.builder()
            .setNameViaClass( Class.class )
            .buildResolved();

    /**
     * ENUM is the only constant here given a method table (EnumMethods.METHODS). Its
     * GLOBAL_VIRTUAL modifiers are shared only with APEX_EXCEPTION and APEX_OBJECT.
     */
    InternalTypeInfo ENUM = InternalTypeInfo.builder()
            .setNameViaClass( Enum.class )
            .setMethods( EnumMethods.METHODS )
            .setModifiers( ModifiersConstants.GLOBAL_VIRTUAL )
            .buildResolved();

    /**
     * The byte code name and the Apex name are set separately, so the bare Apex name "Trigger"
     * maps to a package-qualified byte code path. No namespace is set.
     */
    InternalTypeInfo TRIGGER = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/spi/Trigger" )
            .setApexName( "Trigger" )
            .buildResolved();

    /**
     * The same string serves as both names. BasicType.NULL is what marks this constant as the type
     * of the null literal, not its name.
     */
    InternalTypeInfo NULL = InternalTypeInfo.builder()
            .setByteCodeName( "null" )
            .setApexName( "null" )
            .setBasicType( BasicType.NULL )
            .buildResolved();

    /* Primitives */

    TypeInfo PRIMITIVE_BOOLEAN = InternalTypeInfo.builder()
            .setApexByteCodeName( "Z" )
            .setTypeSignature( "Z" )
            .buildResolved();

    TypeInfo PRIMITIVE_INTEGER = InternalTypeInfo.builder()
            .setApexByteCodeName( "I" )
            .setTypeSignature( "I" )
            .buildResolved();

    TypeInfo PRIMITIVE_LONG = InternalTypeInfo.builder()
            .setApexByteCodeName( "J" )
            .setTypeSignature( "J" )
            .buildResolved();

    TypeInfo PRIMITIVE_DOUBLE = InternalTypeInfo.builder()
            .setApexByteCodeName( "D" )
            .setTypeSignature( "D" )
            .buildResolved();


    /* System */

    InternalTypeInfo APEX_EXCEPTION = InternalTypeInfo.builder()
            .setByteCodeName( "System/ApexBaseException" )
            .setApexName( "System.ApexBaseException" )
            .setBasicType( BasicType.EXCEPTION )
            .setNamespace( Namespace.SYSTEM )
            .setParents( PARENT_EXCEPTION )
            .setModifiers( ModifiersConstants.GLOBAL_VIRTUAL )
            .buildResolved();

    /**
     * APEX_EXCEPTION above is the only System type with BasicType.EXCEPTION and PARENT_EXCEPTION.
     * This constant and the next three take PARENT_OBJECT and leave basic type unset.
     */
    InternalTypeInfo SYSTEM_APPROVAL = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/Approval" )
            .setApexName( "System.Approval" )
            .setNamespace( Namespace.SYSTEM )
            .setParents( PARENT_OBJECT )
            .buildResolved();

    /**
     * This is a distinct type from SOBJECT_BUSINESS_HOURS further down. That one has the bare Apex
     * name "BusinessHours" and BasicType.SOBJECT, while this one lives in the System namespace
     * with Object as parent.
     */
    InternalTypeInfo SYSTEM_BUSINESS_HOURS = InternalTypeInfo.builder()
            .setByteCodeName( "System/BusinessHours" )
            .setApexName( "System.BusinessHours" )
            .setNamespace( Namespace.SYSTEM )
            .setParents( PARENT_OBJECT )
            .buildResolved();

    InternalTypeInfo SYSTEM_ROUNDING_MODE = InternalTypeInfo.builder()
            .setByteCodeName( "System/RoundingMode" )
            .setApexName( "System.RoundingMode" )
            .setNamespace( Namespace.SYSTEM )
            .setParents( PARENT_OBJECT )
            .buildResolved();

    /**
     * Combines the Object parent with GLOBAL_VIRTUAL modifiers, the same modifiers given to
     * APEX_EXCEPTION.
     */
    InternalTypeInfo APEX_OBJECT = InternalTypeInfo.builder()
            .setByteCodeName( "System/ApexBaseClass" )
            .setApexName( "System.ApexBaseClass" )
            .setNamespace( Namespace.SYSTEM )
            .setParents( PARENT_OBJECT )
            .setModifiers( ModifiersConstants.GLOBAL_VIRTUAL )
            .buildResolved();

    /**
     * From here through SYSTEM_VERSION, the System constants set a namespace but no parents and no
     * basic type.
     */
    InternalTypeInfo SYSTEM = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/System" )
            .setApexName( "System" )
            .setNamespace( Namespace.SYSTEM )
            .buildResolved();

    /**
     * Marked as an enum only through UnitType.ENUM. It neither references the ENUM constant nor
     * receives EnumMethods.
     */
    InternalTypeInfo SYSTEM_STATUS_CODE = InternalTypeInfo.builder()
            .setByteCodeName( "System/StatusCode" )
            .setApexName( "System.StatusCode" )
            .setNamespace( Namespace.SYSTEM )
            .setUnitType( UnitType.ENUM )
            .buildResolved();

    InternalTypeInfo SYSTEM_TYPE = InternalTypeInfo.builder()
            .setByteCodeName( "System/Type" )
            .setApexName( "System.Type" )
            .setNamespace( Namespace.SYSTEM )
            .buildResolved();

    InternalTypeInfo SYSTEM_PATTERN = InternalTypeInfo.builder()
            .setByteCodeName( "System/Pattern" )
            .setApexName( "System.Pattern" )
            .setNamespace( Namespace.SYSTEM )
            .buildResolved();

    InternalTypeInfo SYSTEM_MATCHER = InternalTypeInfo.builder()
            .setByteCodeName( "System/Matcher" )
            .setApexName( "System.Matcher" )
            .setNamespace( Namespace.SYSTEM )
            .buildResolved();

    /**
     * Declared as an interface generic in ArgumentTypeInfos.T; SYSTEM_ITERATOR below is built the
     * same way.
     */
    InternalTypeInfo SYSTEM_ITERABLE = InternalTypeInfo.builder()
            .setByteCodeName( "System/Iterable" )
            .setApexName( "System.Iterable" )
            .setNamespace( Namespace.SYSTEM )
            .setUnitType( UnitType.INTERFACE )
            .setTypeArguments( ArgumentTypeInfos.T )
            .buildResolved();

    InternalTypeInfo SYSTEM_ITERATOR = InternalTypeInfo.builder()
            .setByteCodeName( "System/Iterator" )
            .setApexName( "System.Iterator" )
            .setNamespace( Namespace.SYSTEM )
            .setUnitType( UnitType.INTERFACE )
            .setTypeArguments( ArgumentTypeInfos.T )
            .buildResolved();

    /**
     * The Apex name carries no "System." prefix even though the namespace is SYSTEM;
     * SYSTEM_VERSION follows the same pattern.
     */
    InternalTypeInfo SYSTEM_PAGE_REFERENCE = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/System/PageReference" )
            .setApexName( "PageReference" )
            .setNamespace( Namespace.SYSTEM )
            .buildResolved();

    InternalTypeInfo SYSTEM_VERSION = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/System/Version" )
            .setApexName( "Version" )
            .setNamespace( Namespace.SYSTEM )
            .buildResolved();

    /**
     * No namespace is set, unlike every other constant in the System group.
     */
    InternalTypeInfo PACKAGE_VERSION = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/Package/Version" )
            .setApexName( "Package.Version" )
            .buildResolved();


    /* Database */

    InternalTypeInfo DATABASE = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/Database" )
            .setApexName( "Database" )
            .setNamespace( Namespace.DATABASE )
            .buildResolved();

    /**
     * All Database constants share Namespace.DATABASE and set no parents, basic type or unit type.
     */
    InternalTypeInfo DATABASE_DML_OPTIONS = InternalTypeInfo.builder()
            .setByteCodeName( "Database/DMLOptions" )
            .setApexName( "Database.DMLOptions" )
            .setNamespace( Namespace.DATABASE )
            .buildResolved();

    InternalTypeInfo DATABASE_DELETE_RESULT = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/Database/DeleteResult" )
            .setApexName( "Database.DeleteResult" )
            .setNamespace( Namespace.DATABASE )
            .buildResolved();

    InternalTypeInfo DATABASE_SAVE_RESULT = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/Database/SaveResult" )
            .setApexName( "Database.SaveResult" )
            .setNamespace( Namespace.DATABASE )
            .buildResolved();

    InternalTypeInfo DATABASE_UPSERT_RESULT = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/Database/UpsertResult" )
            .setApexName( "Database.UpsertResult" )
            .setNamespace( Namespace.DATABASE )
            .buildResolved();

    InternalTypeInfo DATABASE_UNDELETE_RESULT = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/Database/UndeleteResult" )
            .setApexName( "Database.UndeleteResult" )
            .setNamespace( Namespace.DATABASE )
            .buildResolved();

    InternalTypeInfo DATABASE_MERGE_RESULT = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/Database/MergeResult" )
            .setApexName( "Database.MergeResult" )
            .setNamespace( Namespace.DATABASE )
            .buildResolved();

    InternalTypeInfo DATABASE_QUERY_LOCATOR = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/Database/QueryLocator" )
            .setApexName( "Database.QueryLocator" )
            .setNamespace( Namespace.DATABASE )
            .buildResolved();

    InternalTypeInfo DATABASE_QUERY_LOCATOR_CHUNK_ITERATOR = InternalTypeInfo.builder()
            .setByteCodeName( "Database/QueryLocatorChunkIterator" )
            .setApexName( "Database.QueryLocatorChunkIterator" )
            .setNamespace( Namespace.DATABASE )
            .buildResolved();

    InternalTypeInfo DATABASE_QUERY_LOCATOR_ITERATOR = InternalTypeInfo.builder()
            .setByteCodeName( "Database/QueryLocatorIterator" )
            .setApexName( "Database.QueryLocatorIterator" )
            .setNamespace( Namespace.DATABASE )
            .buildResolved();

    InternalTypeInfo DATABASE_BATCHABLE = InternalTypeInfo.builder()
            .setByteCodeName( "Database/Batchable" )
            .setApexName( "Database.Batchable" )
            .setNamespace( Namespace.DATABASE )
            .buildResolved();


    /* SObject */

    InternalTypeInfo SOBJECT_METHODS = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/interop/common/apex/runtime/bytecode/SObjectMethods" )
            .setApexName( "SObjectMethods" )
            .buildResolved();

    /**
     * The SObject constants use BasicType.SOBJECT with a bare Apex name and no namespace.
     * SOBJECT_METHODS above sets neither basic type nor namespace.
     */
    InternalTypeInfo SOBJECT_USER = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/entity/User" )
            .setApexName( "User" )
            .setBasicType( BasicType.SOBJECT )
            .buildResolved();

    InternalTypeInfo SOBJECT_BUSINESS_HOURS = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/entity/BusinessHours" )
            .setApexName( "BusinessHours" )
            .setBasicType( BasicType.SOBJECT )
            .buildResolved();

    /**
     * This SObject type, SYSTEM_APPROVAL, and the Approval-namespace types below are separate
     * constants. They share the name Approval but differ in namespace and basic type.
     */
    InternalTypeInfo SOBJECT_APPROVAL = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/entity/Approval" )
            .setApexName( "Approval" )
            .setBasicType( BasicType.SOBJECT )
            .buildResolved();

    /**
     * The three Approval constants set Namespace.APPROVAL and no basic type.
     */
    InternalTypeInfo APPROVAL_PROCESS_REQUEST = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/Approval/ProcessRequest" )
            .setApexName( "Approval.ProcessRequest" )
            .setNamespace( Namespace.APPROVAL )
            .buildResolved();

    InternalTypeInfo APPROVAL_PROCESS_RESPONSE = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/Approval/ProcessResult" )
            .setApexName( "Approval.ProcessResult" )
            .setNamespace( Namespace.APPROVAL )
            .buildResolved();

    InternalTypeInfo APPROVAL_DESCRIBE_WORKITEM_ACTION_RESULT = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/Approval/DescribeWorkitemActionResult" )
            .setApexName( "Approval.DescribeWorkitemActionResult" )
            .setNamespace( Namespace.APPROVAL )
            .buildResolved();

    /* APEX OBJECT Type infos */
    //Types for ApexPages, Flow and Schema

    InternalTypeInfo APEX_PAGES_COMPONENT = InternalTypeInfo.builder()
            .setByteCodeName( "ApexPages/Component" )
            .setApexName( "ApexPages.Component" )
            .setBasicType( BasicType.APEX_OBJECT )
            .buildResolved();

    /**
     * The constants in this group use BasicType.APEX_OBJECT. APEX_PAGES_COMPONENT, FLOW_INTERVIEW
     * and SCHEMA_DESCRIBE_SOBJECT_RESULT set no namespace.
     */
    InternalTypeInfo FLOW_INTERVIEW = InternalTypeInfo.builder()
            .setByteCodeName( "Flow/Interview" )
            .setApexName( "Flow.Interview" )
            .setBasicType( BasicType.APEX_OBJECT )
            .buildResolved();

    InternalTypeInfo SCHEMA_DESCRIBE_SOBJECT_RESULT = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/Schema/DescribeSObjectResult" )
            .setApexName( "Schema.DescribeSObjectResult" )
            .setBasicType( BasicType.APEX_OBJECT )
            .buildResolved();

    /**
     * From here to the end, the Schema constants also set Namespace.SCHEMA.
     */
    InternalTypeInfo SCHEMA_SOBJECT_FIELD = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/Schema/SObjectField" )
            .setApexName( "Schema.SObjectField" )
            .setBasicType( BasicType.APEX_OBJECT )
            .setNamespace( Namespace.SCHEMA )
            .buildResolved();

    InternalTypeInfo SCHEMA_SOBJECT_TYPE = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/Schema/SObjectType" )
            .setApexName( "Schema.SObjectType" )
            .setBasicType( BasicType.APEX_OBJECT )
            .setNamespace( Namespace.SCHEMA )
            .buildResolved();

    InternalTypeInfo SCHEMA_SOBJECT_TYPE_FIELDS = InternalTypeInfo.builder()
            .setByteCodeName( "com/salesforce/api/Schema/SObjectTypeFields" )
            .setApexName( "Schema.SObjectTypeFields" )
            .setBasicType( BasicType.APEX_OBJECT )
            .setNamespace( Namespace.SCHEMA )
            .buildResolved();
}
