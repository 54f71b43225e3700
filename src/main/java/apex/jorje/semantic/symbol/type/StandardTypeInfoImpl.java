/*
 * Plain StandardTypeInfo descriptor whose only added behavior is dispatching visitors to the visit
 * overload for this class.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class StandardTypeInfoImpl extends AbstractTypeInfo implements StandardTypeInfo  {

    private StandardTypeInfoImpl(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, StandardTypeInfoImpl> {
        private Builder() {}

        public StandardTypeInfoImpl build() {
            // Applies setResolvedDefaults before construction, as the annotation builder also
            // does.
            setResolvedDefaults();
            return new StandardTypeInfoImpl(this);
        }
    }
}
