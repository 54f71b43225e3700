/*
 * Describes a VF component property as a field-like variable whose member type is PROPERTY,
 * keeping an apexName alongside the data held by AbstractFieldInfo. Instances are created only
 * through the nested Builder, whose creator passes itself to the private constructor. accept
 * dispatches to the visit overload for this kind.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;

public class VfComponentPropertyInfo extends AbstractFieldInfo {
    private final String apexName;

    private VfComponentPropertyInfo(Builder builder) {
        super(builder);

        this.apexName = builder.apexName;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        return visitor.visit(this, context);
    }

    public String getApexName() {
        return apexName;
    }

    @Override
    public Member.Type getMemberType() {
        // Reporting PROPERTY lets validateVisibility try the legacy property-write rule when
        // member visibility fails.
        return Member.Type.PROPERTY;
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, VfComponentPropertyInfo> {
        /**
         * Stays null unless setApexName is called; the constructor takes whatever value is set
         * when the builder creates the instance.
         */
        private String apexName;

        private Builder() {
        }

        public Builder setApexName(String apexName) {
            this.apexName = apexName;
            return this;
        }

        @Override
        protected VfComponentPropertyInfo creator() {
            return new VfComponentPropertyInfo(this);
        }
    }
}
