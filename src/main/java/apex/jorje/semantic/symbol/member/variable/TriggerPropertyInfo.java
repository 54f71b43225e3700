/*
 * Describes a property of the trigger instance whose member kind is PROPERTY. It keeps the
 * descriptor whose getter the emitter calls, and the AST field backing the property. Both are
 * copied from the builder on construction. Unlike the standard variant, a raw load of this
 * property reads this object itself as the field rather than reading the underlying field.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.PropertyDescriptor;
import apex.jorje.semantic.symbol.member.Member;

public class TriggerPropertyInfo extends AbstractFieldInfo implements PropertyInfo {

    private final PropertyDescriptor property;
    private final apex.jorje.semantic.ast.member.Field underlyingField;

    private TriggerPropertyInfo(Builder builder) {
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
     * Dereferences the stored AST field, so setUnderlyingField must have been called before
     * building.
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


    public static class Builder extends AbstractFieldInfo.Builder<Builder, TriggerPropertyInfo> {
        private PropertyDescriptor property;
        private apex.jorje.semantic.ast.member.Field underlyingField;

        private Builder() {}

        @Override
        protected TriggerPropertyInfo creator() {
            return new TriggerPropertyInfo(this);
        }

        /**
         * The getter taken from this descriptor is what a non-raw load invokes.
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
