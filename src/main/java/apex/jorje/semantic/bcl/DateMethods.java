/*
 * Describes the Date type's built-in methods and provides AsmMethod descriptors for two of them as
 * static helpers on the runtime class named by DATE_CLASS_REF. Every METHODS entry is marked
 * BUILT_IN with Date as its defining type. Static entries get GLOBAL_STATIC and instance entries
 * get GLOBAL. Overloads are separate entries sharing a name, such as today with and without a
 * String, valueOf taking a String or an Object, and four forms of addError. The instance methods
 * addDays and compareTo are emitted as static calls that take the date itself as their first
 * argument.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class DateMethods {

	public static final String DATE_CLASS_REF = "com/salesforce/api/interop/apex/bcl/DateMethods";

	private DateMethods() {
	}

	/**
	 * Used for entries called on the Date type itself, such as today, parse, newInstance and
	 * daysInMonth. Each call starts a new builder chain, so settings for one entry stay out of the
	 * next.
	 */
	private static StandardMethodInfoBuilder getStaticBuilder() {
			return StandardMethodInfo.builder()
					.setGenerated(Generated.BUILT_IN)
					.setDefiningType(TypeInfos.DATE)
					.setModifiers(ModifiersConstants.GLOBAL_STATIC);
	}


	/**
	 * Differs from getStaticBuilder only in the GLOBAL modifier, which makes the entry an instance
	 * method called on a Date value such as addDays or year.
	 */
	private static StandardMethodInfoBuilder getInstanceBuilder() {
			return StandardMethodInfo.builder()
					.setGenerated(Generated.BUILT_IN)
					.setDefiningType(TypeInfos.DATE)
					.setModifiers(ModifiersConstants.GLOBAL);
	}


	/**
	 * Date's method table, wrapped by Initializers.memoize so callers reach it through this field
	 * instead of rebuilding it.
	 */
	public static final Initializer<MethodTable, TypeInfo> METHODS =
			Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {
				@Override
				public MethodTable get(TypeInfo type) {
					// The TypeInfo argument is ignored, so the same entries come back for any
					// type. todayTz and getTimeZoneOffset are the only entries carrying a
					// JavaSfdcOnlyAnnotation; both are built with setAllowInternalSfdc, and
					// getTimeZoneOffset also calls setAllowInApexFiles. All four addError
					// overloads take a String or an Exception, optionally followed by a Boolean.
					// Each attaches AddErrorValidator.INSTANCE, so a check added to that validator
					// reaches every form at once.
					return MethodTableFactory.create(
							getStaticBuilder()
									.setReturnType(TypeInfos.DATE)
									.setName("today")
									.build(),
							getStaticBuilder()
									.setReturnType(TypeInfos.DATE)
									.setName("today")
									.setNamedParameterTypes(
											TypeInfos.STRING
									)
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.INTEGER)
									.setName("compareTo")
									.setNamedParameterTypes(
											TypeInfos.DATE
									)
									.build(),
							getStaticBuilder()
									.setReturnType(TypeInfos.DATE)
									.setName("todayTz")
									.setNamedParameterTypes(
											TypeInfos.STRING
									)
									.setJavaSfdcOnlyAnnotation(
											JavaSfdcOnlyAnnotation.builder()
													.setAllowInternalSfdc()
													.build()
									)
									.build(),
							getStaticBuilder()
									.setReturnType(TypeInfos.DOUBLE)
									.setName("getTimeZoneOffset")
									.setNamedParameterTypes(
											TypeInfos.STRING
									)
									.setJavaSfdcOnlyAnnotation(
											JavaSfdcOnlyAnnotation.builder()
													.setAllowInternalSfdc()
													.setAllowInApexFiles()
													.build()
									)
									.build(),
							getStaticBuilder()
									.setReturnType(TypeInfos.DATE)
									.setName("valueOf")
									.setNamedParameterTypes(
											TypeInfos.STRING
									)
									.build(),
							getStaticBuilder()
									.setReturnType(TypeInfos.DATE)
									.setName("valueOf")
									.setNamedParameterTypes(
											TypeInfos.OBJECT
									)
									.build(),
							getStaticBuilder()
									.setReturnType(TypeInfos.DATE)
									.setName("parse")
									.setNamedParameterTypes(
											TypeInfos.STRING
									)
									.build(),
							getStaticBuilder()
									.setReturnType(TypeInfos.DATE)
									.setName("newInstance")
									.setNamedParameterTypes(
											TypeInfos.INTEGER,
											TypeInfos.INTEGER,
											TypeInfos.INTEGER
									)
									.build(),
							getStaticBuilder()
									.setReturnType(TypeInfos.INTEGER)
									.setName("daysInMonth")
									.setNamedParameterTypes(
											TypeInfos.INTEGER,
											TypeInfos.INTEGER
									)
									.build(),
							getStaticBuilder()
									.setReturnType(TypeInfos.BOOLEAN)
									.setName("isLeapYear")
									.setNamedParameterTypes(
											TypeInfos.INTEGER
									)
									.build(),

							getInstanceBuilder()
									.setReturnType(TypeInfos.DATE)
									.setName("addDays")
									.setNamedParameterTypes(
											TypeInfos.INTEGER
									)
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.DATE)
									.setName("addMonths")
									.setNamedParameterTypes(
											TypeInfos.INTEGER
									)
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.DATE)
									.setName("addYears")
									.setNamedParameterTypes(TypeInfos.INTEGER)
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.INTEGER)
									.setName("day")
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.INTEGER)
									.setName("dayOfYear")
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.INTEGER)
									.setName("daysBetween")
									.setNamedParameterTypes(TypeInfos.DATE)
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.STRING)
									.setName("format")
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.BOOLEAN)
									.setName("isSameDay")
									.setNamedParameterTypes(TypeInfos.DATE)
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.INTEGER)
									.setName("monthsBetween")
									.setNamedParameterTypes(TypeInfos.DATE)
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.INTEGER)
									.setName("month")
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.DATE)
									.setName("toStartOfMonth")
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.DATE)
									.setName("toStartOfWeek")
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.INTEGER)
									.setName("year")
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.VOID)
									.setName("addError")
									.setNamedParameterTypes(TypeInfos.STRING)
									.setValidators(AddErrorValidator.INSTANCE)
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.VOID)
									.setName("addError")
									.setNamedParameterTypes(TypeInfos.STRING, TypeInfos.BOOLEAN)
									.setValidators(AddErrorValidator.INSTANCE)
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.VOID)
									.setName("addError")
									.setNamedParameterTypes(TypeInfos.EXCEPTION)
									.setValidators(AddErrorValidator.INSTANCE)
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.VOID)
									.setName("addError")
									.setNamedParameterTypes(TypeInfos.EXCEPTION, TypeInfos.BOOLEAN)
									.setValidators(AddErrorValidator.INSTANCE)
									.build()
					);
				}
			});

	/**
	 * Returns Date and takes a Date and an Integer. The instance call d.addDays(n) from METHODS is
	 * therefore emitted as the static call addDays(d, n) on DATE_CLASS_REF.
	 */
	public static AsmMethod addDays() {
			return AsmMethod.builder()
					.invokeStatic()
					.setDefiningTypeName(DATE_CLASS_REF)
					.setFunction("addDays")
					.setSignature(TypeInfos.DATE, TypeInfos.DATE, TypeInfos.INTEGER)
					.build();
	}

	/**
	 * Returns Integer and takes two Dates, matching the instance compareTo(Date) entry in METHODS
	 * with the receiver passed as the first argument.
	 */
	public static AsmMethod compareTo() {
			return AsmMethod.builder()
					.invokeStatic()
					.setDefiningTypeName(DATE_CLASS_REF)
					.setFunction("compareTo")
					.setSignature(TypeInfos.INTEGER, TypeInfos.DATE, TypeInfos.DATE)
					.build();
	}
}
