/*
 * Describes one named property an annotation accepts: whether it is required, its value type and
 * an optional default, built through a package-private Builder. The predicates let callers filter
 * properties, such as picking out the required ones or those with defaults.
 */
package apex.jorje.semantic.symbol.type;

import com.google.common.base.Predicate;

public class AnnotationProperty {

	public static final Predicate<AnnotationProperty> IS_REQUIRED = new Predicate<AnnotationProperty>() {
		@Override
		public boolean apply(AnnotationProperty property) {
			return property.isRequired();
		}
	};

	public static final Predicate<AnnotationProperty> HAS_DEFAULT = new Predicate<AnnotationProperty>() {
		@Override
		public boolean apply(AnnotationProperty property) {
			// A property counts as having a default only when the default is non-null.
			return property.getDefaultValue() != null;
		}
	};

	private final String name;
	private final boolean required;
	private final Object defaultValue;
	private final Type type;

	private AnnotationProperty(AnnotationProperty.Builder builder) {
		this.name = builder.name;
		this.required = builder.required;
		this.defaultValue = builder.defaultValue;
		this.type = builder.type;
	}

	public static AnnotationProperty.Builder builder() {
		return new AnnotationProperty.Builder();
	}

	public String getName() {
		return name;
	}

	public boolean isRequired() {
		return required;
	}

	public Type getType() {
		return type;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	static class Builder {
		private String name;
		private boolean required;
		private Type type;
		private Object defaultValue;

		AnnotationProperty.Builder setName(String name) {
			this.name = name;
			// Setting the name resets the type to string, so setType takes effect only when called
			// after setName.
			this.type = Type.STRING;
			return this;
		}

		AnnotationProperty.Builder setRequired() {
			this.required = true;
			return this;
		}

		AnnotationProperty.Builder setType(Type type) {
			this.type = type;
			return this;
		}

		AnnotationProperty.Builder defaultValue(Object defaultValue) {
			this.defaultValue = defaultValue;
			return this;
		}

		AnnotationProperty build() {
			// The default's runtime class must equal the declared type's class; an Integer default
			// with type BOOLEAN fails when assertions are on.
			assert defaultValue == null || defaultValue.getClass().equals(type.clazz);
			return new AnnotationProperty(this);
		}
	}

	public enum Type {
		BOOLEAN(Boolean.class), INTEGER(Integer.class), STRING(String.class);
		private final Class clazz;

		Type(Class clazz) {
			this.clazz = clazz;
		}
	}
}
