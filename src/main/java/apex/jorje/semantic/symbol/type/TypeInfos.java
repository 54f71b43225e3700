/*
 * Declares the core built-in Apex types as interface constants, so every field is implicitly
 * public static final. Each constant comes from a builder that sets a byte code name, either
 * directly or from a Java class through setNameViaClass. The builder also sets the name of the
 * class that implements the type's methods, an Apex name where one is given, a BasicType and a
 * method table, then calls buildResolved. TypeInfoTables reads these fields by reflection. Adding
 * a field of a TypeInfo type here therefore also adds it to the byte-code-name and Apex-name
 * lookup tables.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.BlobMethods;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.CurrencyMethods;
import apex.jorje.semantic.bcl.DateMethods;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.DoubleMethods;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.bcl.IdMethods;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.LongMethods;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectFields;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.bcl.SetMethods;
import apex.jorje.semantic.bcl.StringMethods;
import apex.jorje.semantic.bcl.TimeMethods;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * This class defines the type information for core semantic scope members found in libraries
 * backed by Apex code.  Certain types, like all exceptions must ultimately extend the Exception
 * type to be able to throw.
 */
public interface TypeInfos {

    // The base class of all types.
    public static final ScalarTypeInfo OBJECT = ScalarTypeInfo.builder()
            .setNameViaClass(Object.class)
            .setBasicType(BasicType.OBJECT)
            .setMethods(ObjectMethods.METHODS)
            .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL)
            .buildResolved();

    /**
     * Blob gives its byte code name as a literal instead of deriving it from a Java class, and
     * sets a separate method-holder class name.
     */
    public static final ScalarTypeInfo BLOB = ScalarTypeInfo.builder()
            .setByteCodeName("core/filemanager/BlobValue")
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/BlobMethods")
            .setApexName("Blob")
            .setBasicType(BasicType.BLOB)
            .setMethods(BlobMethods.METHODS)
            .buildResolved();

    /**
     * The Apex name is all capitals. Table lookups ignore case, but equivalentApexName compares
     * Apex names case-sensitively.
     */
    public static final ScalarTypeInfo CURRENCY = ScalarTypeInfo.builder()
            .setByteCodeName("common/config/currency/CurrencyData")
            .setByteCodeMethodName("com/salesforce/api/interop/common/apex/runtime/bytecode/CurrencyMethods")
            .setApexName("CURRENCY")
            .setBasicType(BasicType.CURRENCY)
            .setMethods(CurrencyMethods.METHODS)
            .buildResolved();

    /**
     * Id is built the same way as Blob: literal byte code name, separate method-holder class, and
     * Apex name "Id".
     */
    public static final ScalarTypeInfo ID = ScalarTypeInfo.builder()
            .setByteCodeName("com/force/swag/id/ID")
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/IdMethods")
            .setApexName("Id")
            .setBasicType(BasicType.ID)
            .setMethods(IdMethods.METHODS)
            .buildResolved();

    /**
     * Void has no methods.
     */
    public static final ScalarTypeInfo VOID = ScalarTypeInfo.builder()
            .setByteCodeName("V")
            .setApexName("void")
            .setTypeSignature("V")
            .setBasicType(BasicType.VOID)
            .buildResolved();

    /**
     * Names come from BigDecimal, and the Apex name is set explicitly to "Decimal".
     */
    public static final ScalarTypeInfo DECIMAL = ScalarTypeInfo.builder()
            .setNameViaClass(BigDecimal.class)
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
            .setApexName("Decimal")
            .setBasicType(BasicType.DECIMAL)
            .setMethods(DecimalMethods.METHODS)
            .buildResolved();

    /**
     * Sets no explicit Apex name. Double, Long, Integer and Boolean get their names only through
     * setNameViaClass.
     */
    public static final ScalarTypeInfo DOUBLE = ScalarTypeInfo.builder()
            .setNameViaClass(Double.class)
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/DoubleMethods")
            .setBasicType(BasicType.DOUBLE)
            .setMethods(DoubleMethods.METHODS)
            .buildResolved();

    public static final ScalarTypeInfo LONG = ScalarTypeInfo.builder()
            .setNameViaClass(Long.class)
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/LongMethods")
            .setBasicType(BasicType.LONG)
            .setMethods(LongMethods.METHODS)
            .buildResolved();

    public static final ScalarTypeInfo INTEGER = ScalarTypeInfo.builder()
            .setNameViaClass(Integer.class)
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/IntegerMethods")
            .setBasicType(BasicType.INTEGER)
            .setMethods(IntegerMethods.METHODS)
            .buildResolved();

    public static final ScalarTypeInfo BOOLEAN = ScalarTypeInfo.builder()
            .setNameViaClass(Boolean.class)
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/BooleanMethods")
            .setBasicType(BasicType.BOOLEAN)
            .setMethods(BooleanMethods.METHODS)
            .buildResolved();

    /**
     * Backed by java.lang.String through setNameViaClass, with no explicit Apex name.
     */
    public static final ScalarTypeInfo STRING = ScalarTypeInfo.builder()
            .setNameViaClass(String.class)
            .setBasicType(BasicType.STRING)
            .setMethods(StringMethods.METHODS)
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/StringMethods")
            .buildResolved();

    /**
     * Time uses a literal byte code name, like Blob and Id.
     */
    public static final ScalarTypeInfo TIME = ScalarTypeInfo.builder()
            .setByteCodeName("com/force/swag/soap/Time")
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/TimeMethods")
            .setApexName("Time")
            .setBasicType(BasicType.TIME)
            .setMethods(TimeMethods.METHODS)
            .buildResolved();

    /**
     * Backed by java.util.Calendar, with the Apex name set to "Datetime".
     */
    public static final ScalarTypeInfo DATE_TIME = ScalarTypeInfo.builder()
            .setNameViaClass(Calendar.class)
            .setApexName("Datetime")
            .setBasicType(BasicType.DATE_TIME)
            .setMethods(DateTimeMethods.METHODS)
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/DatetimeMethods")
            .buildResolved();

    /**
     * Date uses a literal byte code name with the Apex name "Date".
     */
    public static final ScalarTypeInfo DATE = ScalarTypeInfo.builder()
            .setByteCodeName("com/force/swag/soap/DateOnlyWrapper")
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/DateMethods")
            .setApexName("Date")
            .setBasicType(BasicType.DATE)
            .setMethods(DateMethods.METHODS)
            .buildResolved();

    /**
     * Every List shares this byte code name whatever its element type, which TypeInfoEquivalence
     * relies on when comparing generic types. The type argument is T. setParents gets null first
     * and the system iterable type second.
     */
    public static final GenericTypeInfo LIST = GenericTypeInfo.builder()
            .setApexName("List")
            .setByteCodeName("com/salesforce/api/fast/List")
            .setTypeArguments(ArgumentTypeInfos.T)
            .setMethods(ListMethods.METHODS)
            .setBasicType(BasicType.LIST)
            .setParents(null, InternalTypeInfos.SYSTEM_ITERABLE)
            .buildResolved();

    /**
     * Built the same way as List, with one type argument T and the same null plus system-iterable
     * parents.
     */
    public static final GenericTypeInfo SET = GenericTypeInfo.builder()
            .setApexName("Set")
            .setByteCodeName("com/salesforce/api/fast/Set")
            .setTypeArguments(ArgumentTypeInfos.T)
            .setMethods(SetMethods.METHODS)
            .setBasicType(BasicType.SET)
            .setParents(null, InternalTypeInfos.SYSTEM_ITERABLE)
            .buildResolved();

    /**
     * Takes two type arguments, K and V. Unlike List and Set, it sets no parents.
     */
    public static final GenericTypeInfo MAP = GenericTypeInfo.builder()
            .setApexName("Map")
            .setByteCodeName("com/salesforce/api/fast/Map")
            .setTypeArguments(ArgumentTypeInfos.K, ArgumentTypeInfos.V)
            .setMethods(MapMethods.METHODS)
            .setBasicType(BasicType.MAP)
            .buildResolved();

    /**
     * All exceptions must extend this object.
     */
    public static final StandardTypeInfo EXCEPTION = StandardTypeInfoImpl.builder()
            .setNameViaClass(Exception.class)
            .setBasicType(BasicType.EXCEPTION)
            .setMethods(ExceptionMethods.METHODS)
            .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL)
            .buildResolved();

    /**
     * All sObjects must extend this base class.
     */
    public static final ScalarTypeInfo SOBJECT = ScalarTypeInfo.builder()
            .setByteCodeName("com/salesforce/api/entity/SObject")
            .setByteCodeMethodName("com/salesforce/api/interop/common/apex/runtime/bytecode/SObjectMethods")
            .setApexName("SObject")
            .setBasicType(BasicType.SOBJECT)
            .setFields(SObjectFields.get())
            .setMethods(SObjectMethods.get())
            .buildResolved();
}
