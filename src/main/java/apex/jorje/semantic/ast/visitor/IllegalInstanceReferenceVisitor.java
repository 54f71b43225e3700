/*
 * Flags code that reaches instance state without a written qualifier. Any this or super is
 * flagged, and so is an unqualified call to a non-static method or an unqualified variable that is
 * neither local nor static. For call and variable expressions it reads the first identifier
 * context of the receiver path, where NONE means nothing is written to its left, and the first
 * variable of that path. Each error is reported through ValidationScope.markInvalid, and returning
 * false afterwards stops the walk into that node, so one expression yields one error.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;

/**
 * If a method/field reference does not have a left-side part, it must be static.
 *
 * I.e. if we are inside a constructor and call "baz", there is an error if "baz" is an instance method/field.
 */
public class IllegalInstanceReferenceVisitor extends AstVisitor<ValidationScope> {

    // catch all other node
    @Override
    protected boolean defaultVisit() {
        // Returning true keeps the walk going into the children of node kinds not handled below.
        return true;
    }

    @Override
    public boolean visit(MethodCallExpression node, ValidationScope scope) {
        // The first path element's context decides whether the call is qualified; when the path
        // has no contexts, the expression's own context is used.
        IdentifierContext context = getFirstContext(node.getReferenceExpression());
        final boolean isImplicitThis = context == IdentifierContext.NONE;

        // An unqualified call to a non-static method is an instance reference.
        if (node.getReferenceExpression().getVariables().isEmpty() && isImplicitThis &&
                !node.getMethod().getModifiers().has(ModifierTypeInfos.STATIC)) {
            // Example: a bare foo() where foo is an instance method has an empty variable list and
            // a NONE context, so it is reported and its arguments are not visited.
            scope.markInvalid(node,
                I18nSupport.getLabel("illegal.instance.method.reference.in.constructor", node.getMethod()));
            return false;
        }

        // With a variable on the left, as in x.foo(), only that first variable is checked; its
        // result is ignored so the argument expressions are still visited.
        if (!node.getReferenceExpression().getVariables().isEmpty()) {
            Variable firstVar = node.getReferenceExpression().getVariables().get(0);
            visitVariable(node, firstVar, context, scope);
        }

        return true;
    }

    @Override
    public boolean visit(VariableExpression node, ValidationScope scope) {
        return visitVariable(node,
                getFirstVariable(node),
                getFirstContext(node.getReferenceExpression()),
                scope);
    }

    @Override
    public boolean visit(SuperVariableExpression node, ValidationScope scope) {
        scope.markInvalid(node,
                I18nSupport.getLabel("illegal.instance.variable.reference.in.constructor", "super"));
        return false;
    }

    @Override
    public boolean visit(ThisVariableExpression node, ValidationScope scope) {
        scope.markInvalid(node,
                I18nSupport.getLabel("illegal.instance.variable.reference.in.constructor", "this"));
        return false;
    }

    private Variable getFirstVariable(VariableExpression expression) {
        // Takes the first variable of the receiver path, or the expression's own variable when the
        // path is empty; for a.b this is a, for a bare b it is b itself.
        return Iterables.getFirst(expression.getReferenceExpression().getVariables(), expression.getVariable());
    }

    private IdentifierContext getFirstContext(ReferenceExpression expression) {
        return Iterables.getFirst(FluentIterable.from(expression.getContexts())
                        .transform(VariableVisitor.Context.TO_IDENTIFIER_CONTEXT),
                expression.getContext());
    }

    private boolean visitVariable(AstNode node, Variable variable, IdentifierContext context, ValidationScope scope) {
        // Only LocalInfo counts as local; every other variable kind takes the default branch and
        // yields false.
        boolean isLocal = variable.accept(new VariableVisitor.Default<Boolean>() {
            @Override
            public Boolean _default(Variable info, Context context) {
                return false;
            }

            @Override
            public Boolean visit(LocalInfo info, Context context) {
                return true;
            }
        }, VariableVisitor.Context.NONE);

        final boolean isImplicitThis = context == IdentifierContext.NONE;
        // A local or static variable, or one with a written qualifier, passes.
        if (!isLocal && isImplicitThis && !variable.getModifiers().has(ModifierTypeInfos.STATIC)) {
            scope.markInvalid(node,
                    I18nSupport.getLabel("illegal.instance.variable.reference.in.constructor", variable.getName()));
            return false;
        }
        return true;
    }
}
