/*
 * Describes a Visualforce component as a TypeInfo. The builder needs a component name and a
 * namespace, then fills in the rest itself: a global built-in constructor named <init>, an empty
 * field table, the class unit type, global modifiers, and an Apex name and byte-code name derived
 * from the namespace and component name. The constructor asserts that the super type is equivalent
 * to InternalTypeInfos.APEX_PAGES_COMPONENT. Callers therefore set the parents on the builder
 * before build, though this is checked only when assertions are enabled.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.type.common.DynamicTypeNameFactory;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * TypeInfo for Visualforce components.
 */
public class VfComponentTypeInfo extends AbstractTypeInfo {
    private VfComponentTypeInfo(Builder builder) {
        super(builder);
        assert TypeInfoEquivalence.isEquivalent(parents().superType(), InternalTypeInfos.APEX_PAGES_COMPONENT);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, VfComponentTypeInfo> {
        private String vfComponentName;

        private Builder() {
        }

        public Builder setVfComponentName(String vfComponentName) {
            this.vfComponentName = vfComponentName;
            return this;
        }

        @Override
        public VfComponentTypeInfo build() {
            // The namespace must also be set before build, since both names read getNamespace().
            assert vfComponentName != null : "Flow name must be defined";

            // Add in some default empty constructor.
            final Initializer<MethodTable, TypeInfo> methods = MethodTableFactory.create(StandardMethodInfo.builder()
                    .setName("<init>")
                    .setConstructor()
                    .setGenerated(Generated.BUILT_IN)
                    .setModifiers(ModifiersConstants.GLOBAL));

            // Set the name.
            setApexName(TypeNameUtil.createName(".", getNamespace().toString(), vfComponentName));
            // Example: for component MyComp, the byte-code name starts with
            // com/salesforce/api/VisualForceComponent/ and carries the namespace and mycomp in
            // lower case, while the Apex name keeps the given case.
            setByteCodeName(DynamicTypeNameFactory.createVfComponent(getNamespace(), vfComponentName));

            setBasicType(BasicType.VF_COMPONENT);
            setUnitType(UnitType.CLASS);
            setModifiers(ModifiersConstants.GLOBAL);
            setMethods(methods);
            setFields(new FieldTableImpl());

            // All setters run before construction, so the superclass constructor sees the
            // completed builder.
            return new VfComponentTypeInfo(this);
        }
    }
}
