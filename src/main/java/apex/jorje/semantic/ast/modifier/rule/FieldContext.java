/*
 * Context for a field: the defining type, modifiers and field info all come from the wrapped
 * FieldInfo, and the element kind is always FIELD.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class FieldContext extends Context {

    private final FieldInfo field;

    /**
     * The current type goes to Context, which walks up to its outermost enclosing type.
     */
    public FieldContext(CodeUnitDetails currentType, ErrorCollector errors, FieldInfo field) {
        super(currentType, errors);
        this.field = field;
    }

    @Override
    public TypeInfo getDefiningType() {
        return field.getDefiningType();
    }

    @Override
    public Element getElement() {
        return Element.FIELD;
    }

    @Override
    public Modifiers getModifiers() {
        return field.getModifiers();
    }

    @Override
    public void accept(ContextRule visitor) {
        // Double dispatch: the rule's field overload receives this context together with its
        // FieldInfo.
        visitor.validate(this);
    }

    public FieldInfo getFieldInfo() {
        return field;
    }
}
