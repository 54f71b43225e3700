/*
 * A minimal type info built from a TypeInfoBuilder that holds only the names, a type signature and
 * a resolved flag. Other queries return fixed values: the NULL basic type, the empty namespace,
 * the UNRESOLVED unit type, the shared empty member tables from UnresolvedTypeInfoFactory and
 * GLOBAL modifiers. Equality and hashing combine the bytecode name with the resolved flag, so the
 * same name in resolved and unresolved form compares unequal.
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

public class TypeInfoImpl implements TypeInfo {

    final String apexName;
    final String byteCodeName;

    final String typeSignature;
    /**
     * The only field that can change after construction; because equals and hashCode read it,
     * changing it on an instance already used as a hash key would misplace that instance.
     */
    protected boolean resolved;

    public TypeInfoImpl(TypeInfoBuilder builder) {
        this.apexName = builder.buildApexName();
        this.byteCodeName = builder.buildByteCodeName();
        // An empty Apex name gives an empty signature without calling createTypeSignature.
        this.typeSignature = apexName.isEmpty() ? "" : TypeName.createTypeSignature(byteCodeName);
        this.resolved = builder.isResolved();
    }

    public BasicType getBasicType() {
        return BasicType.NULL;
    }

    public String getApexName() {
        return apexName;
    }

    public String getByteCodeName() {
        return byteCodeName;
    }

    /**
     * The method-level name is simply the bytecode name.
     */
    public String getByteCodeMethodName() {
        return byteCodeName;
    }

    public String getTypeSignature() {
        return typeSignature;
    }

    public Namespace getNamespace() {
        return Namespace.EMPTY;
    }

    public UnitType getUnitType() {
        return UnitType.UNRESOLVED;
    }

    public MethodTable methods() {
        return UnresolvedTypeInfoFactory.EMPTY_METHODS;
    }

    public FieldTable fields() {
        return UnresolvedTypeInfoFactory.EMPTY_FIELDS;
    }

    public ParentTable parents() {
        return UnresolvedTypeInfoFactory.EMPTY_PARENTS;
    }

    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public Modifiers getModifiers() {
        return ModifiersConstants.GLOBAL;
    }

    public TypeInfo getEnclosingType() {
        return null;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public String toString() {
        return getApexName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        // Checking for TypeInfoImpl lets subclasses compare with each other, but other TypeInfo
        // kinds never match, even when their names are the same.
        if (!(o instanceof TypeInfoImpl)) { return false; }

        TypeInfoImpl typeInfo = (TypeInfoImpl) o;

        if (resolved != typeInfo.resolved) { return false; }
        if (!byteCodeName.equals(typeInfo.byteCodeName)) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances always share a hash.
        int result = byteCodeName.hashCode();
        result = 31 * result + (resolved ? 1 : 0);
        return result;
    }
}
