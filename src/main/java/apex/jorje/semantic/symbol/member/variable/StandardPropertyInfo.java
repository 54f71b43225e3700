/*
 * Describes an ordinary property whose member kind is PROPERTY. It keeps the property descriptor,
 * whose getter is used for normal loads, and the AST field that stores the value, which is used
 * for raw loads. Both are copied from the builder when the object is constructed. The builder's
 * setters return the builder itself so that calls can be chained.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.PropertyDescriptor;
import apex.jorje.semantic.symbol.member.Member;

public final class StandardPropertyInfo extends AbstractFieldInfo implements PropertyInfo {

    private final PropertyDescriptor property;
    private final apex.jorje.semantic.ast.member.Field underlyingField;

    private StandardPropertyInfo(Builder builder) {
        super(builder);
        this.property = builder.property;
        this.underlyingField = builder.underlyingField;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public PropertyDescriptor getProperty() {
        return property;
    }

    /**
     * Needs setUnderlyingField to have been called before building, because the stored AST field
     * is dereferenced here to reach its FieldInfo.
     */
    @Override
    public FieldInfo getUnderlyingField() {
        return underlyingField.getFieldInfo();
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        return visitor.visit(this, context);
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.PROPERTY;
    }


    public static class Builder extends AbstractFieldInfo.Builder<Builder, StandardPropertyInfo> {
        private PropertyDescriptor property;
        private apex.jorje.semantic.ast.member.Field underlyingField;

        private Builder() {}

        @Override
        protected StandardPropertyInfo creator() {
            return new StandardPropertyInfo(this);
        }

        /**
         * Optional at build time, but getProperty returns whatever was set here, so it can be
         * null.
         */
        public Builder setProperty(PropertyDescriptor property) {
            this.property = property;
            return this;
        }

        public Builder setUnderlyingField(apex.jorje.semantic.ast.member.Field field) {
            this.underlyingField = field;
            return this;
        }
    }
}
