/*
 * Wraps a base type together with its type arguments. Names and signature are computed once from
 * both, method lookups go through a cloner built with this wrapper and the base type, and every
 * other property is read directly from the base type. It also records a nesting depth, so each
 * level of generic type arguments adds one. Equality and hashing rely only on the byte code name.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.common.MethodClonerOld;
import apex.jorje.semantic.symbol.type.common.TypeName;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

/**
 * A type that represents a native type that uses type arguments.
 *
 * This type wraps another type, using that inner type's name and methods/fields/parents. It holds the type
 * arguments so that if the wrapped type uses place holder types, the parameterized type will return the
 * type as it is used based on the type arguments passed in.
 */
public class ParameterizedTypeInfo implements GenericTypeInfo {

    static final Integer MAX_SIZE = 5;
    private final TypeInfo type;
    private final List<TypeInfo> argumentTypes;
    private final String apexName;
    private final String byteCodeName;
    private final String typeSignature;
    private final MethodClonerOld methodCloner;
    private final int depth;

    ParameterizedTypeInfo(TypeInfo type, TypeInfo... argumentTypes) {
        this(type, Arrays.asList(argumentTypes));
    }

    ParameterizedTypeInfo(TypeInfo type, List<TypeInfo> argumentTypes) {
        this.type = type;
        // ImmutableList.copyOf takes a snapshot, so later changes to the caller's list do not
        // affect this type, and Guava rejects null elements with a NullPointerException.
        this.argumentTypes = ImmutableList.copyOf(argumentTypes);
        this.apexName = TypeName.createApexName(type, argumentTypes);
        this.byteCodeName = TypeName.createByteCodeName(type, argumentTypes);
        // The signature is derived from the byte code name, so it must be assigned after
        // byteCodeName.
        this.typeSignature = TypeName.createTypeSignature(byteCodeName);
        this.methodCloner = new MethodClonerOld(this, type);

        // adding ParameterizedTypes as type argument increase the depth of this type.
        this.depth = 1 + maxDepth(argumentTypes);
    }

    private int maxDepth(List<TypeInfo> argumentTypes) {
        int maxDepth = 0;
        for (TypeInfo type : argumentTypes) {
            // The visitor maps any GenericTypeInfo to its own depth and every other type to 0, so
            // only generic arguments raise the maximum.
            int depth = type.accept(new TypeInfoVisitor.GenericDefault<Integer>() {
                @Override
                protected Integer _default(TypeInfo type) {
                    return 0;
                }

                @Override
                protected Integer generic(GenericTypeInfo type) {
                    return type.getDepth();
                }
            });
            maxDepth = Math.max(maxDepth, depth);
        }
        return maxDepth;
    }

    @Override
    public BasicType getBasicType() {
        return type.getBasicType();
    }

    @Override
    public String getApexName() {
        return apexName;
    }

    @Override
    public String getByteCodeName() {
        return byteCodeName;
    }

    @Override
    public String getByteCodeMethodName() {
        return getByteCodeName();
    }

    @Override
    public String getTypeSignature() {
        return typeSignature;
    }

    @Override
    public Namespace getNamespace() {
        return type.getNamespace();
    }

    @Override
    public UnitType getUnitType() {
        return type.getUnitType();
    }

    @Override
    public MethodTable methods() {
        return methodCloner.get();
    }

    @Override
    public FieldTable fields() {
        return type.fields();
    }

    @Override
    public ParentTable parents() {
        return type.parents();
    }

    @Override
    public <T> T accept(final TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Modifiers getModifiers() {
        return type.getModifiers();
    }

    @Override
    public TypeInfo getEnclosingType() {
        return type.getEnclosingType();
    }

    @Override
    public List<TypeInfo> getArgumentTypes() {
        return argumentTypes;
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    @Override
    public Integer getDepth() {
        return depth;
    }

    @Override
    public int hashCode() {
        // Hashing on the byte code name alone keeps hashCode consistent with equals, which
        // compares nothing else.
        return getByteCodeName() != null ? getByteCodeName().hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof TypeInfo)) {
            return false;
        }

        // Any TypeInfo implementation with the same byte code name counts as equal, not only
        // another ParameterizedTypeInfo.
        TypeInfo that = (TypeInfo) o;

        return getByteCodeName() != null ? getByteCodeName().equals(that.getByteCodeName())
                : that.getByteCodeName() == null;
    }

    @Override
    public String toString() {
        return getApexName();
    }

    @Override
    public boolean isResolved() {
        return true;
    }
}
