/*
 * Type descriptor for built-in scalar types whose Builder adds nothing, so every property comes
 * from what the caller set on AbstractTypeInfo.Builder.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * TypeInfo implementation for scalar types, i.e. the basic built-in types (Double, Boolean, String, etc...).
 */
public class ScalarTypeInfo extends AbstractTypeInfo {
    private ScalarTypeInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, ScalarTypeInfo> {
        private Builder() {}

        @Override
        public ScalarTypeInfo build() {
            return new ScalarTypeInfo(this);
        }
    }
}
