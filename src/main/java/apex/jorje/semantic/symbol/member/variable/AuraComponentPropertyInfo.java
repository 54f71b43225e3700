/*
 * Describes a field that reports itself as a PROPERTY member. Its constructor is private, so
 * instances come only through builder() and the nested Builder's creator(). Variable visitors are
 * dispatched to the overload for this class.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;

public class AuraComponentPropertyInfo extends AbstractFieldInfo {
    private AuraComponentPropertyInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor,
                        VariableVisitor.Context context) {
        return visitor.visit(this, context);
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.PROPERTY;
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, AuraComponentPropertyInfo> {
        /**
         * The private constructor keeps builder() as the only way in.
         */
        private Builder() {}

        @Override
        protected AuraComponentPropertyInfo creator() {
            return new AuraComponentPropertyInfo(this);
        }
    }
}
