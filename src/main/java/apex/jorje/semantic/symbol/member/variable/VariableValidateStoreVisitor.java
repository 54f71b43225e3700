/*
 * Decides whether assigning to a variable is allowed, using CALLER_WRITE visibility for ordinary
 * stores and NO_CHECK for accessors. Standard fields and properties are checked in order: final
 * rules, then visibility, then static/instance context. Each step short-circuits, so this chain
 * marks at most one error on the node. Trigger fields and properties skip the context step. Aura
 * component properties, list peels and load-only fields always fail through illegalStore.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.visibility.Visibility;

public class VariableValidateStoreVisitor implements VariableVisitor<Boolean> {
    private final VariableValidator validator;

    private VariableValidateStoreVisitor(VariableValidator validator) {
        this.validator = validator;
    }

    public static VariableValidateStoreVisitor create(SymbolResolver symbols, ValidationScope scope,
            AstNode node) {
        return new VariableValidateStoreVisitor(new VariableValidator(symbols, scope, node,
                Visibility.CheckType.CALLER_WRITE));
    }

    public static VariableValidateStoreVisitor createForAccessor(SymbolResolver symbols, ValidationScope scope,
            AstNode node) {
        return new VariableValidateStoreVisitor(new VariableValidator(symbols, scope, node,
                Visibility.CheckType.NO_CHECK));
    }

    @Override
    public Boolean visit(LocalInfo info, Context context) {
        return validator.validateVisibility(info);
    }

    @Override
    public Boolean visit(StandardFieldInfo info, Context context) {
        // The final check runs first, so a bad write to a final field is reported even when the
        // field is also invisible.
        return validator.validateFinalField(info, context) &&
               validator.validateVisibility(info) &&
               validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(StandardPropertyInfo info, Context context) {
        // validateFinalProperty accepts any store made from inside a property accessor or trigger
        // invoke, and otherwise falls back to the final-field rule.
        return validator.validateFinalProperty(info, context) &&
               validator.validateVisibility(info) &&
               validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(TriggerFieldInfo info, Context context) {
        return validator.validateFinalField(info, context) && validator.validateVisibility(info);
    }

    @Override
    public Boolean visit(TriggerPropertyInfo info, Context context) {
        return validator.validateFinalProperty(info, context) && validator.validateVisibility(info);
    }

    @Override
    public Boolean visit(SObjectFieldInfo info, Context context) {
        // The SObject field first runs its own validateStore against this validator.
        // validateSObjectStore then rejects a store qualified by a type name (previous is STATIC).
        return info.validateStore(validator, context) && validator.validateSObjectStore(info, context);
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
        // illegalStore returns nothing, so false is returned here explicitly after the node is
        // marked.
        validator.illegalStore(info, context);
        return false;
    }

    @Override
    public Boolean visit(SObjectListPeelInfo info, Context context) {
        validator.illegalStore(info, context);
        return false;
    }

    @Override
    public Boolean visit(LoadOnlyFieldInfo info, Context context) {
        validator.illegalStore(info, context);
        return false;
    }
}
