/*
 * Describes an ordinary class field whose member kind is FIELD, built only through its builder and
 * dispatched to the StandardFieldInfo branch of a VariableVisitor.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;

public final class StandardFieldInfo extends AbstractFieldInfo {

    StandardFieldInfo(Builder builder) {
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

    public static class Builder extends AbstractFieldInfo.Builder<Builder, StandardFieldInfo> {
        private Builder() {}

        /**
         * Overrides the base builder's factory hook so that it yields a StandardFieldInfo from
         * this builder's state.
         */
        @Override
        protected StandardFieldInfo creator() {
            return new StandardFieldInfo(this);
        }
    }
}
