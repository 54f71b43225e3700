/*
 * Models a dynamically named component type as a global, class-like type with no parents and an
 * empty field table. The nested builder derives the Apex and byte code names from the namespace
 * and component name, adds one generated global constructor, and passes its state to the private
 * constructor. Ancestry questions are not answered here: they go to an AncestorInfo strategy
 * supplied through the builder. Set the name and namespace before build, which reads both, and set
 * the ancestor info if isAncestorOf will be called.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.type.common.DynamicTypeNameFactory;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class AuraComponentTypeInfo extends AbstractTypeInfo {

    private final String name;
    /**
     * Strategy consulted by isAncestorOf; it stays null when the builder never set it, which
     * isAncestorOf asserts against.
     */
    private final AncestorInfo ancestorInfo;

    private AuraComponentTypeInfo(Builder builder) {
        super(builder);
        this.name = builder.name;
        this.ancestorInfo = builder.ancestorInfo;
    }

    public static Builder builder() {
        return new Builder();
    }

    @SfdcCalled
    public String getDefinitionName() {
        return name;
    }

    /**
     * Passes this type first, so the strategy decides whether this type is an ancestor of
     * otherType; with assertions disabled, a missing strategy surfaces as a NullPointerException.
     */
    public boolean isAncestorOf(AuraComponentTypeInfo otherType) {
        assert ancestorInfo != null;
        return ancestorInfo.isAncestorOf(this, otherType);
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, AuraComponentTypeInfo> {

        private String name;
        private AncestorInfo ancestorInfo;

        private Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAncestorInfo(AncestorInfo ancestorInfo) {
            this.ancestorInfo = ancestorInfo;
            return this;
        }

        @Override
        public AuraComponentTypeInfo build() {
            // The Apex name is the namespace text and the component name joined by a dot, and the
            // byte code name is built from the same two values.
            setApexName(TypeNameUtil.createName(".", getNamespace().toString(), name));
            setByteCodeName(DynamicTypeNameFactory.createAuraComponent(getNamespace(), name));
            // The only method is a built-in global constructor whose named parameters are typed as
            // a string-to-object map.
            Initializer<MethodTable, TypeInfo> methods = MethodTableFactory.create(
                StandardMethodInfo.builder()
                          .setName("<init>")
                          .setConstructor()
                          .setGenerated(Generated.BUILT_IN)
                          .setModifiers(ModifiersConstants.GLOBAL)
                          .setNamedParameterTypes(ReifiedTypeInfos.STRING_TO_OBJECT_MAP)
            );
            setUnitType(UnitType.CLASS);
            setModifiers(ModifiersConstants.GLOBAL);
            // With no parent table entries, ancestry cannot be read from a parent chain and is
            // answered by AncestorInfo instead.
            setParents(ParentTable.NONE);
            setMethods(methods);
            setFields(new FieldTableImpl());
            setBasicType(BasicType.AURA_COMPONENT);
            return new AuraComponentTypeInfo(this);
        }
    }

    public interface AncestorInfo {

        /**
         * Returns whether type is an ancestor of otherType.
         */
        boolean isAncestorOf(AuraComponentTypeInfo type, AuraComponentTypeInfo otherType);

    }

}
