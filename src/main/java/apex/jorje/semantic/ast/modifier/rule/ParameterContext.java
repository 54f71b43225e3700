/*
 * Exposes a parameter's modifiers to modifier rules as the PARAMETER element; accept dispatches to
 * no rule.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class ParameterContext extends Context {
    private final LocalInfo parameter;

    public ParameterContext(CodeUnitDetails currentType, ErrorCollector errors, LocalInfo parameter) {
        super(currentType, errors);
        this.parameter = parameter;
    }

    @Override
    public TypeInfo getDefiningType() {
        // No defining type is offered. Any rule that calls getDefiningType on this context,
        // including the null checks in Rule, gets an exception rather than null.
        throw new UnsupportedOperationException();
    }

    @Override
    public Element getElement() {
        return Element.PARAMETER;
    }

    @Override
    public Modifiers getModifiers() {
        return parameter.getModifiers();
    }

    @Override
    public void accept(ContextRule visitor) {
    }
}
