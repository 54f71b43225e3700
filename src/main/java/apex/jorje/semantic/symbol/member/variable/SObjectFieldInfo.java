/*
 * Describes a field of an SObject type, with a category and a hook that checks stores into the
 * field. By default the hook accepts every store. Instances are created only through the Builder,
 * which AbstractFieldInfo.Builder drives through creator().
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;

public class SObjectFieldInfo extends AbstractFieldInfo {
	/**
	 * Shared default hook; because it returns true, a builder that is never given a function
	 * allows every store.
	 */
	private static final ValidateStoreFunction NOOP = new ValidateStoreFunction() {
		@Override
		public boolean validate(final VariableValidator validator, final SObjectFieldInfo field, final VariableVisitor.Context context) {
			return true;
		}
	};
	private final Category category;
	private final ValidateStoreFunction validateStoreFunction;

	private SObjectFieldInfo(final Builder builder) {
		super(builder);
		this.category = builder.category;
		this.validateStoreFunction = builder.validateStoreFunction;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Casts the defining type, so this throws ClassCastException unless the field was built with
	 * an SObjectTypeInfo as its defining type.
	 */
	public SObjectTypeInfo getImpl() {
		return (SObjectTypeInfo) getDefiningType();
	}

	@Override
	public <T> T accept(final VariableVisitor<T> visitor, final VariableVisitor.Context context) {
		return visitor.visit(this, context);
	}

	public Category getCategory() {
		return category;
	}

	/**
	 * Delegates to the configured hook and passes this field, so a single function can serve many
	 * fields.
	 */
	public boolean validateStore(final VariableValidator validator, final VariableVisitor.Context context) {
		return validateStoreFunction.validate(validator, this, context);
	}

	@Override
	public Member.Type getMemberType() {
		return Member.Type.FIELD;
	}

	public enum Category {
		REGULAR,
		FOREIGN_KEY,
		AGGREGATE
	}

	public static class Builder extends AbstractFieldInfo.Builder<Builder, SObjectFieldInfo> {
		/**
		 * Left null when setCategory is never called; nothing here supplies a default.
		 */
		private Category category;
		private ValidateStoreFunction validateStoreFunction;

		private Builder() {
			validateStoreFunction = NOOP;
		}

		public Builder setCategory(final Category category) {
			this.category = category;
			return this;
		}

		@SfdcCalled
		public Builder setValidateStoreFunction(final ValidateStoreFunction validateStoreFunction) {
			this.validateStoreFunction = validateStoreFunction;
			return this;
		}

		@Override
		protected SObjectFieldInfo creator() {
			return new SObjectFieldInfo(this);
		}
	}

	public interface ValidateStoreFunction {
		boolean validate(final VariableValidator validator, final SObjectFieldInfo field, final VariableVisitor.Context context);
	}
}
