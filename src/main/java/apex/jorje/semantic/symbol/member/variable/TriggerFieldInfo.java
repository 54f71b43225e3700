/*
 * Describes a field read from the trigger instance; its member kind is FIELD, and it is built only
 * through its builder and dispatched to its own VariableVisitor branch.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;

public class TriggerFieldInfo extends AbstractFieldInfo {

    private TriggerFieldInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        return visitor.visit(this, context);
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.FIELD;
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, TriggerFieldInfo> {
        private Builder() {}

        /**
         * Overrides the base builder's factory hook so that it yields a TriggerFieldInfo from this
         * builder's state.
         */
        @Override
        protected TriggerFieldInfo creator() {
            return new TriggerFieldInfo(this);
        }
    }
}
