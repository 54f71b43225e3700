/*
 * Represents a generic type that is either a base type holding its own lazily supplied methods or
 * a derived type pointing at the defining type it was instantiated from. Method lookups on a
 * derived type go down the chain of defining types, and the base type clones its methods for the
 * requesting target. A derived type caches that result unless its defining type's arguments still
 * contain placeholders.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.common.MethodCloner;
import apex.jorje.semantic.symbol.type.common.TypeName;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.List;

public class GenericTypeInfoImpl extends TypeInfoImpl implements GenericTypeInfo2 {
    private final MethodCloner methodCloner;
    private final List<TypeInfo> typeArguments;
    private final TypeInfo definingType;
    private MethodTable methods;

    public GenericTypeInfoImpl(TypeInfoBuilder builder) {
        super(builder);

        // only one of these should be set. there can be one, and only one,
        // definingType for a GenericTypeInfo, and either definingType
        // or methods must be set but cannot both be set
        assert builder.getMethods() == null ? builder.getDefiningType() != null : builder
                .getDefiningType() == null;

        // Null for derived types; only the definingType == null branches read it, so the
        // constructor's exactly-one rule keeps those reads non-null.
        this.methodCloner = builder.getMethods() != null ? new MethodCloner(builder.getMethods()) : null;
        this.typeArguments = builder.getTypeParameters();
        this.definingType = builder.getDefiningType();
    }

    public TypeInfo getDefiningType() {
        return definingType;
    }

    /**
     * Follows the definingType chain to the first type without one; a type derived from a type
     * derived from a base returns that base.
     */
    public TypeInfo getBaseDefiningType() {
        assert definingType == null || definingType instanceof GenericTypeInfo2;
        return definingType == null ? this : ((GenericTypeInfo2) definingType).getBaseDefiningType();
    }

    public void setResolved(boolean isResolved) {
        resolved = isResolved;
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        return typeArguments;
    }

    @Override
    public MethodTable methods() {
        // A base type returns its methods unchanged, while a derived type asks the chain for
        // methods specialized to itself.
        return definingType == null ? methodCloner.getUnclonedMethods() : methods(this);
    }

    @Override
    public MethodTable methods(GenericTypeInfo2 targetType) {
        final MethodTable table;
        if (definingType == null) {
            table = methodCloner.get(targetType, this);
        } else if (TypeName.hasPlaceholders(((GenericTypeInfo2) definingType).getTypeArguments())) {
            table = ((GenericTypeInfo2) definingType).methods(targetType);
        } else if (methods == null) {
            methods = table = ((GenericTypeInfo2) definingType).methods(targetType);
        } else {
            table = methods;
        }
        return table;
    }

    @Override
    public <T> T accept(final TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof GenericTypeInfoImpl)) {
            return false;
        } else if (!super.equals(o)) {
            return false;
        }

        GenericTypeInfoImpl that = (GenericTypeInfoImpl) o;

        // The method source is not compared; instances match on inherited state, defining type and
        // type arguments, the same parts that hashCode uses.
        if (definingType != null ? !definingType.equals(that.definingType) : that.definingType != null) {
            return false;
        } else if (!typeArguments.equals(that.typeArguments)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + typeArguments.hashCode();
        result = 31 * result + (definingType != null ? definingType.hashCode() : 0);
        return result;
    }
}
