/*
 * Builds the class-like type for a flow interview. build derives a dot-separated Apex name under
 * the flow namespace and adds one generated global constructor that takes a string-to-object map.
 * It marks the type global with the FLOW_INTERVIEW basic type and derives the byte code name from
 * the lowercased flow name. build never sets parents, so the caller must configure them on the
 * builder, and the constructor asserts that their supertype is the internal FLOW_INTERVIEW type.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.type.common.DynamicTypeNameFactory;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class FlowInterviewTypeInfo extends AbstractTypeInfo {
    private FlowInterviewTypeInfo(AbstractTypeInfo.Builder builder) {
        super(builder);
        // This check runs only with assertions enabled; without them, a missing or wrong supertype
        // goes undetected here.
        assert TypeInfoEquivalence.isEquivalent(parents().superType(), InternalTypeInfos.FLOW_INTERVIEW);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, FlowInterviewTypeInfo> {
        /**
         * Required; build asserts it is non-null and uses it in both the Apex name and the byte
         * code name.
         */
        private String flowName;

        private Builder() {
        }

        public Builder setFlowName(String flowName) {
            this.flowName = flowName;
            return this;
        }

        /**
         * For example, flow MyFlow in namespace ns gives the flow namespace text, then Interview,
         * ns and myflow, joined by dots.
         */
        private String buildApexName(String name) {
            // Flow namespace, "Interview", then the lowercased namespace and flow name
            return TypeNameUtil.createName(
                ".",
                Namespace.FLOW.toString(),
                "Interview",
                getNamespace().getNameLower(),
                name.toLowerCase()
            );
        }

        @Override
        public FlowInterviewTypeInfo build() {
            // With assertions disabled, a null flow name fails instead with a NullPointerException
            // inside buildApexName.
            assert flowName != null : "Flow name must be defined";
            setApexName(buildApexName(flowName));

            // The single method is a built-in global constructor whose named parameters are typed
            // as a string-to-object map.
            Initializer<MethodTable, TypeInfo> methods = MethodTableFactory.create(
                StandardMethodInfo.builder()
                        .setName("<init>")
                        .setConstructor()
                        .setGenerated(Generated.BUILT_IN)
                        .setModifiers(ModifiersConstants.GLOBAL)
                        .setNamedParameterTypes(ReifiedTypeInfos.STRING_TO_OBJECT_MAP));
            setBasicType(BasicType.FLOW_INTERVIEW);
            setUnitType(UnitType.CLASS);
            setModifiers(ModifiersConstants.GLOBAL);
            setMethods(methods);

            // Built from the lowercased flow name, so flow names that differ only in case map to
            // the same byte code name.
            setByteCodeName(DynamicTypeNameFactory.createFlowInterview(getNamespace(), flowName.toLowerCase()));
            // Flow interview types start with an empty field table.
            setFields(new FieldTableImpl());
            return new FlowInterviewTypeInfo(this);
        }
    }
}
