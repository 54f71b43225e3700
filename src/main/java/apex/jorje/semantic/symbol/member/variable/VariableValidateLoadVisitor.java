/*
 * Decides whether reading a variable is allowed, returning false after VariableValidator has
 * marked the node invalid. The two factories differ only in the visibility check type: CALLER_READ
 * for ordinary reads and NO_CHECK for accessors. Locals and trigger variables get a visibility
 * check only. Standard, VF, flow and aura properties, standard fields and load-only fields also
 * get the static/instance context check. SObject fields pass unconditionally, and list peels defer
 * to the variable they wrap.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.visibility.Visibility;

public class VariableValidateLoadVisitor implements VariableVisitor<Boolean> {
    private final VariableValidator validator;

    /**
     * Private, so callers choose the check type through create or createForAccessor.
     */
    private VariableValidateLoadVisitor(VariableValidator validator) {
        this.validator = validator;
    }

    public static VariableValidateLoadVisitor create(SymbolResolver symbols, ValidationScope scope,
            AstNode node) {
        return new VariableValidateLoadVisitor(new VariableValidator(symbols, scope, node,
                Visibility.CheckType.CALLER_READ));
    }

    public static VariableValidateLoadVisitor createForAccessor(SymbolResolver symbols, ValidationScope scope,
            AstNode node) {
        // The check type reaches only the member visibility test. The referenced-type and
        // variable-type tests in validateVisibility run the same way for both factories.
        return new VariableValidateLoadVisitor(new VariableValidator(symbols, scope, node,
                Visibility.CheckType.NO_CHECK));
    }

    @Override
    public Boolean visit(LocalInfo info, Context context) {
        return validator.validateVisibility(info);
    }

    @Override
    public Boolean visit(StandardFieldInfo info, Context context) {
        // The && stops at the first failure, so a visibility error skips the context check and
        // only one error is marked.
        return validator.validateVisibility(info) && validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(StandardPropertyInfo info, Context context) {
        return validator.validateVisibility(info) && validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(TriggerFieldInfo info, Context context) {
        return validator.validateVisibility(info);
    }

    @Override
    public Boolean visit(TriggerPropertyInfo info, Context context) {
        return validator.validateVisibility(info);
    }

    @Override
    public Boolean visit(SObjectFieldInfo info, Context context) {
        return true; // No validation necessary for load. This is all done in validateStore.
    }

    @Override
    public Boolean visit(VfComponentPropertyInfo info, Context context) {
        return validator.validateVisibility(info) && validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(FlowInterviewPropertyInfo info, Context context) {
        return validator.validateVisibility(info) && validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(AuraComponentPropertyInfo info, Context context) {
        return validator.validateVisibility(info) && validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(SObjectListPeelInfo info, Context context) {
        // A peel is validated as a load of the variable it wraps, reusing this visitor and the
        // same context.
        return info.getVariable().accept(this, context);
    }

    @Override
    public Boolean visit(LoadOnlyFieldInfo info, Context context) {
        // Load-only fields are readable like standard fields; only the store visitor rejects them.
        return validator.validateVisibility(info) && validator.validateContext(info, context);
    }
}
