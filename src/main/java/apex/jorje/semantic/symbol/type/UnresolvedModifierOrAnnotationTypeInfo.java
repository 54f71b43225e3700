/*
 * A single shared placeholder for a modifier or annotation whose type cannot be resolved. It
 * reports ANNOTATION as both basic type and unit type, empty names, no properties and empty rules.
 * It is never visible in bytecode and never resolved. Member tables, modifiers, the method name
 * and the type signature throw UnsupportedOperationException, so code that may receive this
 * instance cannot ask for them.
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

public class UnresolvedModifierOrAnnotationTypeInfo implements ModifierOrAnnotationTypeInfo {

    /**
     * Created eagerly; with the constructor private, get() always returns this one object, and
     * because equals is not overridden, comparisons fall back to identity.
     */
    private static final UnresolvedModifierOrAnnotationTypeInfo INSTANCE = new UnresolvedModifierOrAnnotationTypeInfo();

    private UnresolvedModifierOrAnnotationTypeInfo(){}

    public static UnresolvedModifierOrAnnotationTypeInfo get(){
        return INSTANCE;
    }

    /**
     * Two accept overloads exist, one for modifier-or-annotation visitors and one for type info
     * visitors, and each passes this instance to the matching visit.
     */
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
        return false;
    }

    @Override
    public BasicType getBasicType() {
        return BasicType.ANNOTATION;
    }

    @Override
    public String getApexName() {
        // Names are empty strings, not null, so string operations on them do not throw.
        return "";
    }

    @Override
    public String getByteCodeName() {
        return "";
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
    public boolean isResolved() {
        return false;
    }
}
