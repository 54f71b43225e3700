/*
 * Stands in for a user-defined annotation: it is visible in bytecode, always resolved, has the
 * ANNOTATION unit type, no properties and empty rules. Its basic type and both names are null.
 * Member tables, modifiers, the method name and the type signature throw
 * UnsupportedOperationException. Equality follows the bytecode name, so with that name null every
 * instance equals any TypeInfo whose bytecode name is also null, and all hash to 0.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.rule.Rules;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.Collections;
import java.util.Map;

/*
 * Dummy instance of a user annotation we can use as a type
 */
public class UserAnnotationTypeInfo implements ModifierOrAnnotationTypeInfo {

    @Override
    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Map<String, AnnotationProperty> getProperties() {
        return Collections.emptyMap();
    }

    @Override
    public Rules getRules() {
        return Rules.EMPTY;
    }

    @Override
    public boolean isByteCodeVisible() {
        return true;
    }

    @Override
    public BasicType getBasicType() {
        // Null rather than an enum constant, so a switch on this basic type, like the one in
        // TypeInfoFactory, would throw NullPointerException.
        return null;
    }

    @Override
    public String getApexName() {
        return null;
    }

    @Override
    public String getByteCodeName() {
        return null;
    }

    @Override
    public String getByteCodeMethodName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTypeSignature() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Namespace getNamespace() {
        return Namespace.EMPTY;
    }

    @Override
    public UnitType getUnitType() {
        return UnitType.ANNOTATION;
    }

    @Override
    public MethodTable methods() {
        throw new UnsupportedOperationException();
    }

    @Override
    public FieldTable fields() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ParentTable parents() {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Modifiers getModifiers() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TypeInfo getEnclosingType() {
        return null;
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals: a null bytecode name hashes to 0.
        return getByteCodeName() != null ? getByteCodeName().hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof TypeInfo)) { return false; }

        TypeInfo that = (TypeInfo) o;

        // Accepts any TypeInfo, so equality can hold across classes whenever the bytecode names
        // match or both are null.
        return getByteCodeName() != null ? getByteCodeName().equals(that.getByteCodeName()) : that.getByteCodeName() == null;
    }

    @Override
    public String toString() {
        // Returns the bytecode name, which here is null.
        return getByteCodeName();
    }

    @Override
    public boolean isResolved() {
        return true;
    }
}
