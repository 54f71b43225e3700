/*
 * Rule context for a property. The defining type comes from the PropertyInfo, but the modifiers
 * are supplied separately by the caller. accept sends the context to the property overload of
 * ContextRule, and getPropertyInfo gives rules the property itself.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.member.PropertyInfo;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class PropertyContext extends Context {
    private final PropertyInfo property;
    private final Modifiers modifiers;

    public PropertyContext(CodeUnitDetails currentType, ErrorCollector errors, Modifiers modifiers, PropertyInfo property) {
        super(currentType, errors);
        this.property = property;
        this.modifiers = modifiers;
    }

    @Override
    public TypeInfo getDefiningType() {
        return property.getDefiningType();
    }

    @Override
    public Element getElement() {
        return Element.PROPERTY;
    }

    @Override
    public Modifiers getModifiers() {
        // Returns the constructor argument, not anything read from the property.
        return modifiers;
    }

    @Override
    public void accept(ContextRule visitor) {
        visitor.validate(this);
    }

    public PropertyInfo getPropertyInfo() {
        return property;
    }
}
