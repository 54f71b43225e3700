/*
 * Represents a base type applied to type arguments. Its byte-code name and signature are computed
 * once in the constructor from the base type's byte-code name and the arguments. Basic type,
 * methods, fields, supertype and interfaces all come from the base type.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.exception.TodoException;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

public class GenericTypeInfoImpl implements GenericTypeInfo {

    private final TypeInfo type;
    private final List<TypeInfo> argumentTypes;
    private final String byteCodeInstanceName;
    private final String typeSignature;

    public GenericTypeInfoImpl(TypeInfo type, TypeInfo... argumentTypes) {
        this(type, Arrays.asList(argumentTypes));
    }

    public GenericTypeInfoImpl(TypeInfo type, List<TypeInfo> argumentTypes) {
        this.type = type;
        // Copies the arguments into an immutable list, so later changes to the caller's list do
        // not alter this type; Guava rejects null elements here with a NullPointerException.
        this.argumentTypes = ImmutableList.copyOf(argumentTypes);
        // Each argument goes through TO_BYTE_CODE_NAME and the results are comma-joined: base
        // "Foo" with mapped arguments "A" and "B" gives "Foo<A,B>", and the signature becomes
        // "LFoo<A,B>;".
        this.byteCodeInstanceName = String.format("%s<%s>",
                type.getByteCodeName(),
                Joiner.on(",").join(Lists.transform(this.argumentTypes, TO_BYTE_CODE_NAME)));
        this.typeSignature = String.format("L%s;", byteCodeInstanceName);
    }

    @Override
    public BasicType getBasicType() {
        return type.getBasicType();
    }

    @Override
    public String getApexName() {
        throw new TodoException("do me");
    }

    @Override
    public String getClassName() {
        throw new TodoException("do me");
    }

    @Override
    public String getByteCodeName() {
        return byteCodeInstanceName;
    }

    @Override
    public String getTypeSignature() {
        return typeSignature;
    }

    /**
     * Always reported as a class and never as an interface, whatever the base type is.
     */
    @Override
    public boolean isClass() {
        return true;
    }

    @Override
    public boolean isInterface() {
        return false;
    }

    @Override
    public boolean isAssignableFrom(TypeInfo other) {
        throw new TodoException("do me");
    }

    @Override
    public List<MethodInfo> methods() {
        return type.methods();
    }

    @Override
    public FieldTable fields() {
        return type.fields();
    }

    @Override
    public TypeRef getSuperName() {
        return type.getSuperName();
    }

    @Override
    public List<String> interfaces() {
        return type.interfaces();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<TypeInfo> getArgumentTypes() {
        return argumentTypes;
    }

    public TypeInfo getType() {
        return type;
    }

    /**
     * Combines the base type, the arguments and the two derived strings with the usual multiplier
     * 31.
     */
    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (argumentTypes != null ? argumentTypes.hashCode() : 0);
        result = 31 * result + (byteCodeInstanceName != null ? byteCodeInstanceName.hashCode() : 0);
        result = 31 * result + (typeSignature != null ? typeSignature.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GenericTypeInfoImpl that = (GenericTypeInfoImpl) o;

        if (this.getBasicType() != that.getBasicType()) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (this.getArgumentTypes().size() != that.getArgumentTypes().size()) return false;
        for (int i = 0; i < this.getArgumentTypes().size(); i++) {
            if (!this.getArgumentTypes().get(i).equals(that.getArgumentTypes().get(i))) {
                return false;
            }
        }

        return true;
    }
}
