/*
 * Declares which methods the Datetime type offers to the compiler, and describes three static
 * helper calls that compiled code can make. METHODS builds a MethodTable from StandardMethodInfo
 * entries. Each entry starts from one of the two private builder helpers, which fix the generated
 * kind, defining type and modifiers, so each entry sets only its name, return type, parameter
 * types and, for addError, a validator. The AsmMethod factories each describe a static call into
 * the class named by DATE_TIME_CLASS_REF. The Datetime an instance method runs on is passed there
 * as an ordinary leading argument.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.common.initializer.Initializers.memoize;
import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.DATE;
import static apex.jorje.semantic.symbol.type.TypeInfos.DATE_TIME;
import static apex.jorje.semantic.symbol.type.TypeInfos.DOUBLE;
import static apex.jorje.semantic.symbol.type.TypeInfos.EXCEPTION;
import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.LONG;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.TIME;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Built-in methods of the Apex Datetime type. */
public class DateTimeMethods {

    /**
     * Slash-separated JVM internal class name, the form bytecode references use. Every AsmMethod
     * factory below uses it as the defining type, so renaming the runtime class means changing
     * only this constant.
     */
    public static final String DATE_TIME_CLASS_REF = "com/salesforce/api/interop/apex/bcl/DatetimeMethods";

    /**
     * The table is handed to memoize as an Initializer rather than built in a static initializer.
     * The MethodTableFactory call runs only when memoize calls get, not when this class loads.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = memoize(new Initializer<MethodTable, TypeInfo>() {
        // The type argument is never read, so every call to get produces the same set of entries
        // whatever TypeInfo is passed in.
        @Override
        public MethodTable get(TypeInfo type) {
            // Overloads share a name and differ only by parameter types, for example newInstance
            // taking (LONG), (DATE, TIME), (DATE), three INTEGERs or six INTEGERs. Overload
            // selection therefore depends on each entry keeping its exact parameter list. Most
            // accessors come in pairs such as day and dayGmt, and newInstance and valueOf have Gmt
            // counterparts. addDays alone accepts both INTEGER and DOUBLE. All four addError
            // overloads attach AddErrorValidator.INSTANCE, so validation for them is shared.
            return MethodTableFactory.create(
            getStaticBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("newInstance")
                    .setNamedParameterTypes(LONG)
                    .build(),
            getStaticBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("newInstance")
                    .setNamedParameterTypes(DATE, TIME)
                    .build(),
            getStaticBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("newInstance")
                    .setNamedParameterTypes(DATE)
                    .build(),
            getStaticBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("newInstanceGmt")
                    .setNamedParameterTypes(DATE, TIME)
                    .build(),
            getStaticBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("newInstance")
                    .setNamedParameterTypes(INTEGER, INTEGER, INTEGER)
                    .build(),
            getStaticBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("newInstanceGmt")
                    .setNamedParameterTypes(INTEGER, INTEGER, INTEGER)
                    .build(),
            getStaticBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("newInstance")
                    .setNamedParameterTypes(INTEGER, INTEGER, INTEGER, INTEGER, INTEGER, INTEGER)
                    .build(),
            getStaticBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("newInstanceGmt")
                    .setNamedParameterTypes(INTEGER, INTEGER, INTEGER, INTEGER, INTEGER, INTEGER)
                    .build(),
            getStaticBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("now")
                    .build(),
            getStaticBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("parse")
                    .setNamedParameterTypes(STRING)
                    .build(),
            getStaticBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("valueOf")
                    .setNamedParameterTypes(STRING)
                    .build(),
            getStaticBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("valueOf")
                    .setNamedParameterTypes(OBJECT)
                    .build(),
            getStaticBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("valueOfGmt")
                    .setNamedParameterTypes(STRING)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("addDays")
                    .setNamedParameterTypes(INTEGER)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("addDays")
                    .setNamedParameterTypes(DOUBLE)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("addHours")
                    .setNamedParameterTypes(INTEGER)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("addMinutes")
                    .setNamedParameterTypes(INTEGER)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("addMonths")
                    .setNamedParameterTypes(INTEGER)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("addSeconds")
                    .setNamedParameterTypes(INTEGER)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(DATE_TIME)
                    .setName("addYears")
                    .setNamedParameterTypes(INTEGER)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("compareTo")
                    .setNamedParameterTypes(DATE_TIME)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(DATE)
                    .setName("date")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(DATE)
                    .setName("dateGmt")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("day")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("dayGmt")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("dayOfYear")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("dayOfYearGmt")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(STRING)
                    .setName("format")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(STRING)
                    .setName("format")
                    .setNamedParameterTypes(STRING)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(STRING)
                    .setName("format")
                    .setNamedParameterTypes(STRING, STRING)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(STRING)
                    .setName("formatGmt")
                    .setNamedParameterTypes(STRING)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(STRING)
                    .setName("formatLong")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(LONG)
                    .setName("getTime")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("hour")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("hourGmt")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(BOOLEAN)
                    .setName("isSameDay")
                    .setNamedParameterTypes(DATE_TIME)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("millisecond")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("millisecondGmt")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("minute")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("minuteGmt")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("month")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("monthGmt")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("second")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("secondGmt")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TIME)
                    .setName("time")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TIME)
                    .setName("timeGmt")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("year")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(INTEGER)
                    .setName("yearGmt")
                    .build(),

            getInstanceBuilder()
                    .setReturnType(VOID)
                    .setName("addError")
                    .setNamedParameterTypes(STRING)
                    .setValidators(AddErrorValidator.INSTANCE)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(VOID)
                    .setName("addError")
                    .setNamedParameterTypes(STRING, BOOLEAN)
                    .setValidators(AddErrorValidator.INSTANCE)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(VOID)
                    .setName("addError")
                    .setNamedParameterTypes(EXCEPTION)
                    .setValidators(AddErrorValidator.INSTANCE)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(VOID)
                    .setName("addError")
                    .setNamedParameterTypes(EXCEPTION, BOOLEAN)
                    .setValidators(AddErrorValidator.INSTANCE)
                    .build());
        }
    });

    /**
     * Private, so the class cannot be instantiated; everything in it is reached statically.
     */
    private DateTimeMethods() {}

    /**
     * Supplies the common settings for entries called on the type itself rather than on a value,
     * such as now or parse taking a STRING. GLOBAL_STATIC is the one setting that separates this
     * helper from getInstanceBuilder.
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(DATE_TIME)
                .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }

    /**
     * Same as getStaticBuilder but with plain GLOBAL modifiers, so these entries are treated as
     * methods called on a Datetime value, such as addHours or year.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(DATE_TIME)
                .setModifiers(ModifiersConstants.GLOBAL);
    }

    /**
     * Describes a static call that takes a Date and returns a Datetime, the shape of the
     * single-Date newInstance overload in the table. The other newInstance overloads have no
     * factory here.
     */
    public static AsmMethod newInstance() {
        // Each call builds a new description; nothing in this method caches the result.
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATE_TIME_CLASS_REF)
                .setFunction("newInstance")
                .setSignature(
                        DATE_TIME,
                        DATE)
                .build();
    }

    /**
     * In the table, addDays is an instance method. Here it is a static call whose signature lists
     * DATE_TIME first as the result, then the Datetime being changed, then a DOUBLE day count.
     * This matches the DOUBLE overload rather than the INTEGER one.
     */
    public static AsmMethod addDays() {
        // The three factories follow the same chain: invokeStatic, the defining type from
        // DATE_TIME_CLASS_REF, a function name equal to the table entry's name, then the
        // signature.
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATE_TIME_CLASS_REF)
                .setFunction("addDays")
                .setSignature(
                        DATE_TIME,
                        DATE_TIME,
                        DOUBLE)
                .build();
    }

    /**
     * Returns an INTEGER and takes two DATE_TIME arguments. These are the receiver and the
     * argument of the compareTo(DATE_TIME) instance entry in the table, both passed explicitly
     * because the call is static.
     */
    public static AsmMethod compareTo() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATE_TIME_CLASS_REF)
                .setFunction("compareTo")
                .setSignature(
                        INTEGER,
                        DATE_TIME,
                        DATE_TIME)
                .build();
    }
}
