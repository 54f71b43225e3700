/*
 * Wraps a local variable's LocalInfo as a rule context, taking its defining type and modifiers
 * from that LocalInfo and reporting itself as the LOCAL element.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class LocalContext extends Context {
    private final LocalInfo local;

    public LocalContext(CodeUnitDetails currentType, ErrorCollector errors, LocalInfo local) {
        super(currentType, errors);
        this.local = local;
    }

    @Override
    public TypeInfo getDefiningType() {
        return local.getDefiningType();
    }

    @Override
    public Element getElement() {
        return Element.LOCAL;
    }

    @Override
    public Modifiers getModifiers() {
        return local.getModifiers();
    }

    /**
     * Dispatches to no rule, so ContextRule validation never runs for locals through this context.
     */
    @Override
    public void accept(ContextRule visitor) {
    }
}
