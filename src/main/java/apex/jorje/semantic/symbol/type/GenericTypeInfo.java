/*
 * Represents a type applied to concrete type arguments, such as a list, set or map. The builder
 * has three paths. build decides resolution from the argument count and nesting depth,
 * buildResolved asserts those conditions instead, and buildUnresolved always marks the result
 * unresolved. When an unreified type is given, names are built from its root type and the
 * arguments. Unit type, basic type, namespace, modifiers and enclosing type are copied from the
 * unreified type, while fields, parents and methods come from memoized initializers.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GenericTypeInfo extends AbstractTypeInfo {

    /***
        Maximum type argument nesting depth of a resolved generic type
     ***/
    public static final Integer MAX_SIZE = 5;

    private final List<TypeInfo> typeArguments;
    private final TypeInfo unreifiedType;

    /**
     * When there is no unreified type this is the instance itself, so the root is never null.
     */
    private final TypeInfo rootUnreifiedType;

    public GenericTypeInfo(Builder builder) {
        super(builder);
        this.typeArguments = builder.typeArguments;
        this.unreifiedType = builder.unreifiedType;
        this.rootUnreifiedType = unreifiedType == null ? this : GenericTypeInfoUtil.getRootType(unreifiedType);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        return typeArguments;
    }

    @Override
    public String toString() {
        return getApexName();
    }

    // Strip off all generics
    public TypeInfo getRootUnreifiedType() {
        return rootUnreifiedType;
    }

    public TypeInfo getUnreifiedType() {
        return unreifiedType;
    }

    /**
     * Stops at the first argument whose visitor returns false; an empty argument list yields true.
     */
    public boolean acceptArguments(TypeInfoVisitor<Boolean> visitor) {
        for (TypeInfo type : getTypeArguments()) {
            if (!type.accept(visitor)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, GenericTypeInfo> {

        private TypeInfo unreifiedType;
        /**
         * Defaults to empty so buildUnresolved works without arguments; build and buildResolved
         * assert that at least one is present.
         */
        private List<TypeInfo> typeArguments = Collections.emptyList();

        private Builder() {
        }

        public Builder setUnreifiedType(TypeInfo unreifiedType) {
            this.unreifiedType = unreifiedType;
            return this;
        }

        public Builder setTypeArguments(TypeInfo... typeArguments) {
            return setTypeArguments(Arrays.asList(typeArguments));
        }

        public Builder setTypeArguments(List<TypeInfo> typeArguments) {
            // ImmutableList.copyOf copies the list, so later changes to the caller's list do not
            // reach the builder, and it rejects null elements.
            this.typeArguments = ImmutableList.copyOf(typeArguments);
            return this;
        }

        /**
         * With an unreified type the names and members are derived from it; without one,
         * setResolvedDefaults is used. Either way, the result is flagged unresolved.
         */
        public GenericTypeInfo buildUnresolved() {
            if (unreifiedType != null) {
                setApexByteCodeName();
                cloneUnreifiedType();
            } else {
                setResolvedDefaults();
            }

            setResolved(false);

            return new GenericTypeInfo(this);
        }

        @Override
        public GenericTypeInfo build() {
            assert getApexName() != null || unreifiedType != null : "you must set either apexName or unreifiedType";
            assert !typeArguments.isEmpty() : "generic types must have at least one type parameter";

            setApexByteCodeName();
            // Only generics other than maps and collections take the unreified type's byte code
            // method name; lists, sets and maps leave it as the builder holds it.
            if (unreifiedType != null && !CollectionTypeInfoUtil.isMapOrCollection(unreifiedType)) {
                setByteCodeMethodName(unreifiedType.getByteCodeMethodName());
            }

            if (unreifiedType != null) {
                cloneUnreifiedType();
                // The type is resolved only when the argument count matches the unreified type's
                // own argument count and the depth is at most MAX_SIZE; for example, a type
                // expecting two arguments but given one stays unresolved. With no unreified type,
                // the resolved flag is left as the builder holds it.
                final boolean isResolved =
                    typeArguments.size() == unreifiedType.getTypeArguments().size() &&
                            GenericTypeInfoDepthCalculator.calculate(typeArguments) <= MAX_SIZE;

                setResolved(isResolved);
            }

            return new GenericTypeInfo(this);
        }

        @Override
        public GenericTypeInfo buildResolved() {
            assert getApexName() != null || unreifiedType != null : "you must set either apexName or unreifiedType";
            assert !typeArguments.isEmpty() : "generic types must have at least one type parameter";

            // Callers of buildResolved must guarantee a matching count, because unlike build, a
            // mismatch is not turned into an unresolved type.
            assert unreifiedType == null || typeArguments.size() == unreifiedType.getTypeArguments().size();

            setApexByteCodeName();

            if (unreifiedType != null) {
                cloneUnreifiedType();
                assert (GenericTypeInfoDepthCalculator.calculate(typeArguments) <= MAX_SIZE) : "max depth hit";
            } else {
                setResolvedDefaults();
            }

            return new GenericTypeInfo(this);
        }

        private void setApexByteCodeName() {
            // Names use the root type reached through getRootType rather than the immediate
            // unreified type. With no unreified type, the builder itself supplies the base name,
            // which is why the build methods then require an Apex name.
            TypeNameProvider type = unreifiedType == null ? this : GenericTypeInfoUtil.getRootType(unreifiedType);

            setApexName(TypeNameUtil.createApexName(type, typeArguments));
            setByteCodeName(TypeNameUtil.createByteCodeName(type, typeArguments));
        }

        private void cloneUnreifiedType() {
            setUnitType(unreifiedType.getUnitType());
            setBasicType(unreifiedType.getBasicType());
            setNamespace(unreifiedType.getNamespace());
            setModifiers(unreifiedType.getModifiers());
            setEnclosingType(unreifiedType.getEnclosingType());
            // Fields, parents and methods are computed on first use and cached, not derived while
            // building.
            setFields(Initializers.memoize(new ReifiedFieldsInitializer()));
            setParents(Initializers.memoize(new ReifiedParentsInitializer()));
            setMethods(Initializers.memoize(new ReifiedMethodsInitializer()));
        }
    }
}
