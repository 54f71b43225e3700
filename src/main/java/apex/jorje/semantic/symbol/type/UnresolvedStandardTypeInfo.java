/*
 * A placeholder for a type named by a dotted string that could not be resolved to a real type. The
 * constructor keeps the name as the Apex name and derives the bytecode name from it, for example
 * "a.b.C" becomes "a/b/C". Equality and hashing use only that Apex name, and members, parents,
 * namespace and modifiers are fixed "unresolved" answers shared from UnresolvedTypeInfoFactory.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class UnresolvedStandardTypeInfo implements UnresolvedTypeInfo {

    private final String name;
    private final String byteCodeName;
    private final String typeSignature;

    /**
     * The name is dereferenced right away, so passing null throws NullPointerException, and no
     * instance ever holds a null name.
     */
    UnresolvedStandardTypeInfo(String name) {
        this.name = name;
        // String.replace works on literal text rather than a regex, so every dot becomes a slash,
        // one for one.
        this.byteCodeName = name.replace(".", "/");
        // Placeholders have no generic signature, so this is always empty.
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
        // getClass equality keeps a parameterized placeholder from ever matching this one, even
        // when the names agree.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UnresolvedTypeInfo that = (UnresolvedTypeInfo) o;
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
        // Placeholders always report global modifiers, whatever the name refers to.
        return ModifiersConstants.GLOBAL;
    }

    @Override
    public TypeInfo getEnclosingType() {
        return null;
    }

    /**
     * This overload sends unresolved-only visitors to their standard-type handler.
     */
    @Override
    public <T> T accept(UnresolvedTypeInfo.UnresolvedTypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
