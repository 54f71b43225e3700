/*
 * A placeholder for a generic type reference that could not be resolved, built from a base type
 * plus a list of type arguments. Its Apex and bytecode names are derived once, in the constructor,
 * from that base and those arguments. Equality and hashing depend only on the derived Apex name.
 * Every query about the type answers with fixed "unresolved" values: empty member and parent
 * tables shared from UnresolvedTypeInfoFactory, an empty namespace, global modifiers and no
 * enclosing type. The two accept overloads let either a general TypeInfo visitor or an
 * unresolved-only visitor tell this case apart from the standard one.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.common.TypeName;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class UnresolvedParameterizedTypeInfo implements UnresolvedTypeInfo {

    private final TypeInfo type;
    private final List<TypeInfo> argumentTypes;
    private final String name;
    private final String byteCodeName;
    private final String typeSignature;

    /**
     * Package-private, so instances come only from code in this package; the assert, active only
     * when assertions are enabled, stops the base type from itself being a parameterized
     * placeholder.
     */
    UnresolvedParameterizedTypeInfo(TypeInfo type, List<TypeInfo> argumentTypes) {
        assert !(type instanceof UnresolvedParameterizedTypeInfo) :
                "we created a nested unresolved parameterized type";

        this.type = type;
        // Guava's copy is immutable, so later changes to the caller's list do not reach this
        // object, and getArgumentTypes hands out a list that cannot be modified.
        this.argumentTypes = ImmutableList.copyOf(argumentTypes);
        // Both names come from the same base type and argument list, so two placeholders built
        // from matching inputs get the same Apex name and therefore compare equal.
        this.name = TypeName.createApexName(type, argumentTypes);
        this.byteCodeName = TypeName.createByteCodeName(type, argumentTypes);
        // No generic signature is produced for a placeholder, so this is always the empty string.
        this.typeSignature = "";
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class check means a standard placeholder with the same Apex name is never
        // equal to this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UnresolvedTypeInfo that = (UnresolvedTypeInfo) o;
        // Comparing only Apex names keeps equals consistent with hashCode, which hashes that same
        // name.
        return name != null ? name.equals(that.getApexName()) : that.getApexName() == null;
    }

    @Override
    public String toString() {
        return "unresolved: " + getApexName();
    }

    @Override
    public BasicType getBasicType() {
        return BasicType.UNRESOLVED;
    }

    @Override
    public String getApexName() {
        return name;
    }

    @Override
    public String getByteCodeName() {
        return byteCodeName;
    }

    @Override
    public String getByteCodeMethodName() {
        // The method-level bytecode name is the same string as the type-level one.
        return byteCodeName;
    }

    @Override
    public String getTypeSignature() {
        return typeSignature;
    }

    @Override
    public Namespace getNamespace() {
        return Namespace.EMPTY;
    }

    @Override
    public UnitType getUnitType() {
        return UnitType.UNRESOLVED;
    }

    @Override
    public MethodTable methods() {
        return UnresolvedTypeInfoFactory.EMPTY_METHODS;
    }

    @Override
    public FieldTable fields() {
        return UnresolvedTypeInfoFactory.EMPTY_FIELDS;
    }

    @Override
    public ParentTable parents() {
        return UnresolvedTypeInfoFactory.EMPTY_PARENTS;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Modifiers getModifiers() {
        return ModifiersConstants.GLOBAL;
    }

    @Override
    public TypeInfo getEnclosingType() {
        return null;
    }

    /**
     * This overload lets a visitor handle the parameterized case apart from
     * UnresolvedStandardTypeInfo.
     */
    @Override
    public <T> T accept(UnresolvedTypeInfo.UnresolvedTypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public TypeInfo getType() {
        return type;
    }

    public List<TypeInfo> getArgumentTypes() {
        return argumentTypes;
    }
}
