/*
 * Adapts a field to the visibility Context, taking the namespace from the type that defines the
 * field and the modifiers from the field itself; accept dispatches to the visitor's field
 * overload.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;

public class FieldContext implements Context {

    private final FieldInfo field;

    public FieldContext(FieldInfo field) {
        this.field = field;
    }

    @Override
    public <T> T accept(ContextVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Namespace getNamespace() {
        return field.getDefiningType().getNamespace();
    }

    @Override
    public Modifiers getModifiers() {
        return field.getModifiers();
    }

    public FieldInfo getFieldInfo() {
        return field;
    }
}
