/*
 * Collects the settings for a type and builds either a non-generic TypeInfoImpl or a
 * GenericTypeInfoImpl, both of which read the builder in their constructors. A type is named
 * either directly through setName or indirectly through setDefiningType. The setters assert that
 * both are never set together, and the build methods assert that at least one is set. Name queries
 * fall back from explicit values to the defining type.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.SetMethods;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.common.TypeName;
import apex.jorje.semantic.util.LazyInitializer;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

/**
 * Builder for generic and non-generic types.
 */
public class TypeInfoBuilder implements ApexNameProvider {
    private String name;
    private String byteCodeName;
    private List<TypeInfo> typeParameters;
    private boolean resolved;
    private TypeInfo definingType;
    /**
     * Lazily supplied method table for a base generic type; GenericTypeInfoImpl asserts it is set
     * exactly when definingType is not.
     */
    private LazyInitializer<MethodTable> methods;

    public TypeInfoBuilder setName(String name) {
        assert definingType == null;
        this.name = name;
        return this;
    }

    @Override
    public String getApexName() {
        return name != null ? name : definingType.getApexName();
    }

    @Override
    public String getByteCodeName() {
        // Falls back from an explicit byte code name to the Apex name with dots turned into
        // slashes, so Outer.Inner becomes Outer/Inner, and finally to the defining type's byte
        // code name.
        return byteCodeName != null ? byteCodeName
                : (name != null ? name.replace(".", "/") : definingType.getByteCodeName());
    }

    @Override
    public String getTypeSignature() {
        return "";
    }

    public TypeInfoBuilder setResolved(boolean resolved) {
        this.resolved = resolved;
        return this;
    }

    public boolean isResolved() {
        return resolved;
    }

    public TypeInfoBuilder setTypeParameters(TypeInfo... typeParameters) {
        return setTypeParameters(Arrays.asList(typeParameters));
    }

    public TypeInfoBuilder setTypeParameters(List<TypeInfo> typeParameters) {
        this.typeParameters = typeParameters;
        return this;
    }

    public List<TypeInfo> getTypeParameters() {
        // Returns a fresh empty list when unset, so callers never see null, but changes made to
        // that list are not kept; buildNonGeneric checks the raw field instead.
        return typeParameters != null ? typeParameters : Lists.<TypeInfo>newArrayList();
    }

    public GenericTypeInfo2 buildGeneric() {
        assert name != null || definingType != null : "you must set either apexName or definingType";
        assert typeParameters != null && !typeParameters.isEmpty() : "generic types must have at least " +
                "one type parameter";

        return new GenericTypeInfoImpl(this);
    }

    /**
     * Unlike buildGeneric, this does not require any type parameters.
     */
    public GenericTypeInfo2 buildUnresolvedGeneric() {
        assert name != null || definingType != null : "you must set either apexName or definingType";

        return new GenericTypeInfoImpl(this);
    }

    /**
     * LIST sets no byte code name, so it takes one from its name, while SET supplies its own.
     */
    public static final GenericTypeInfo2 LIST = new TypeInfoBuilder()
            .setName("List")
            .setTypeParameters(new ArgumentTypeInfo("T"))
            .setResolved(true)
            .setMethods(ListMethods.METHODS)
            .buildGeneric();

    public static final GenericTypeInfo2 SET = new TypeInfoBuilder()
            .setName("Set")
            .setByteCodeName("com/salesforce/api/fast/Set")
            .setTypeParameters(new ArgumentTypeInfo("T"))
            .setResolved(true)
            .setMethods(SetMethods.METHODS)
            .buildGeneric();

    public TypeInfo buildNonGeneric() {
        assert name != null || definingType != null : "you must set either apexName of definingType";
        assert typeParameters == null : "non-generic types cannot have type parameters";

        return new TypeInfoImpl(this);
    }

    public TypeInfoBuilder setDefiningType(TypeInfo definingType) {
        assert name == null;
        this.definingType = definingType;
        return this;
    }

    public TypeInfoBuilder setByteCodeName(String byteCodeName) {
        this.byteCodeName = byteCodeName;
        return this;
    }

    public TypeInfo getDefiningType() {
        return definingType;
    }

    public String buildApexName() {
        // The builder itself is the name provider, so these names use the same fallbacks as
        // getApexName and getByteCodeName.
        return TypeName.createApexName(this, getTypeParameters());
    }

    public String buildByteCodeName() {
        return TypeName.createByteCodeName(this, getTypeParameters());
    }

    public TypeInfoBuilder setMethods(LazyInitializer<MethodTable> methods) {
        // A builder accepts a method source only once, through either setMethods or
        // setEmptyMethods.
        assert this.methods == null;
        this.methods = methods;
        return this;
    }

    public TypeInfoBuilder setEmptyMethods() {
        assert methods == null;
        this.methods = UnresolvedTypeInfoFactory.EMPTY_METHOD_TABLE_INITIALIZER;
        return this;
    }

    public LazyInitializer<MethodTable> getMethods() {
        return methods;
    }
}
