/*
 * Context for validating modifiers on a type declaration: the type under check serves as the
 * defining type, its own modifiers are the ones validated, and accept routes a ContextRule to its
 * TypeContext overload.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class TypeContext extends Context {

    private final TypeInfo type;

    public TypeContext(CodeUnitDetails currentType, ErrorCollector errors, TypeInfo type) {
        super(currentType, errors);

        this.type = type;
    }

    @Override
    public TypeInfo getDefiningType() {
        return type;
    }

    @Override
    public Element getElement() {
        // Anonymous types map to CLASS, so class rules apply to them; any unit type other than the
        // four listed throws UnexpectedCodePathException.
        switch (type.getUnitType()) {
            case CLASS:
                return Element.CLASS;
            case INTERFACE:
                return Element.INTERFACE;
            case ENUM:
                return Element.ENUM;
            case ANONYMOUS:
                return Element.CLASS;
            default:
                throw new UnexpectedCodePathException();
        }
    }

    @Override
    public Modifiers getModifiers() {
        return type.getModifiers();
    }

    @Override
    public void accept(ContextRule visitor) {
        visitor.validate(this);
    }
}
