/*
 * Declares the built-in method table for the Currency type. It has two global static methods,
 * newInstance(Decimal, String) returning Currency and parse(String) returning Decimal. It also has
 * two parameterless global instance methods, format and formatAmount, both returning String. The
 * two private builder factories give every entry the same generated kind and defining type, and
 * differ only in whether the static modifier is set.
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
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class CurrencyMethods {

	public static final String CURRENCY_CLASS_REF = "com/salesforce/api/interop/common/apex/runtime/bytecode/CurrencyMethods";

	private CurrencyMethods() {
	}

	/**
	 * Called once per table entry, so each entry starts its own builder chain and the return type,
	 * name and parameters set for one entry are not shared with the next.
	 */
	private static StandardMethodInfoBuilder getStaticBuilder() {
			return StandardMethodInfo.builder()
					.setGenerated(Generated.BUILT_IN)
					.setDefiningType(TypeInfos.CURRENCY)
					.setModifiers(ModifiersConstants.GLOBAL_STATIC);
	}


	/**
	 * Same as getStaticBuilder except for the modifiers, which makes the resulting entries
	 * instance methods called on a Currency value.
	 */
	private static StandardMethodInfoBuilder getInstanceBuilder() {
			return StandardMethodInfo.builder()
					.setGenerated(Generated.BUILT_IN)
					.setDefiningType(TypeInfos.CURRENCY)
					.setModifiers(ModifiersConstants.GLOBAL);
	}

	/**
	 * The get method ignores its TypeInfo argument and always builds the same four entries.
	 * Wrapping it with Initializers.memoize lets callers obtain the table through METHODS without
	 * building it themselves.
	 */
	public static final Initializer<MethodTable, TypeInfo> METHODS =
			Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {
				@Override
				public MethodTable get(TypeInfo type) {
					return MethodTableFactory.create(
							getStaticBuilder()
									.setReturnType(TypeInfos.CURRENCY)
									.setName("newInstance")
									.setNamedParameterTypes(TypeInfos.DECIMAL, TypeInfos.STRING)
									.build(),
							getStaticBuilder()
									.setReturnType(TypeInfos.DECIMAL)
									.setName("parse")
									.setNamedParameterTypes(
											TypeInfos.STRING
									)
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.STRING)
									.setName("format")
									.build(),
							getInstanceBuilder()
									.setReturnType(TypeInfos.STRING)
									.setName("formatAmount")
									.build()
					);
				}
			});
}
