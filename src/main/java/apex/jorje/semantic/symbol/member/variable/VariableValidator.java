/*
 * Holds the resolver, validation scope, node and visibility check type shared by the load and
 * store visitors, and runs each check against them. A failing check records its error on the scope
 * against the node and returns false, so callers only combine booleans. The checks cover
 * visibility of the defining type, the member and the variable's type, and static versus instance
 * access relative to the qualifier in the Context. They also cover assignments to final fields and
 * properties, and SObject stores made through a type name.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.visibility.LegacyVisibility;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

public class VariableValidator {
    private final SymbolResolver symbols;
    private final ValidationScope scope;
    private final AstNode node;
    /**
     * Passed only to the member visibility test; the two type visibility tests do not take it.
     */
    private final Visibility.CheckType checkType;

    public VariableValidator(SymbolResolver symbols, ValidationScope scope, AstNode node,
            Visibility.CheckType checkType) {
        this.symbols = symbols;
        this.scope = scope;
        this.node = node;
        this.checkType = checkType;
    }

    public SymbolResolver getSymbols() {
        return symbols;
    }

    public ValidationScope getScope() {
        return scope;
    }

    public AstNode getNode() {
        return node;
    }

    /**
     * Three tests run in a fixed order and stop at the first failure, each marking its own label:
     * the defining type, then the member, then the variable's declared type.
     */
    public boolean validateVisibility(Variable variable) {
        if (!Visibility.isReferencedTypeVisible(symbols.types().currentType(), variable.getDefiningType(),
                scope.isTestMethod())) {
            scope.markInvalid(node, I18nSupport.getLabel("type.not.visible", variable.getDefiningType()));
            return false;
        }

        // A property hidden by the member rule can still pass through the legacy property-write
        // rule; other member kinds get no second chance. This holds for loads as well as stores.
        boolean legacyVisible = false;
        if (!Visibility
                .isMemberVisible(symbols.types().currentType(), variable, scope.isTestMethod(), checkType)) {
            if (variable.getMemberType() == Member.Type.PROPERTY) {
                legacyVisible = LegacyVisibility.isLegacyVisibleForPropertyWrites(symbols.types().currentType(),
                        variable);
            }

            if (!legacyVisible) {
                scope.markInvalid(node,
                        I18nSupport.getLabel("variable.not.visible", variable.getDefiningType() + "." + variable.getName()));
                return false;
            }
        }

        if (!Visibility.isTypeVisible(symbols.types().currentType(), variable.getType(), scope.isTestMethod())) {
            scope.markInvalid(node, I18nSupport.getLabel("type.not.visible", variable.getType()));
            return false;
        }

        return true;
    }

    /**
     * Context.previous tells what precedes the name: NONE for a bare name, STATIC for a type name,
     * anything else otherwise. For example, a bare instance field used in a static context fails
     * the second test. MyClass.count for a static count passes all four, because the first three
     * need NONE or a non-static field and the fourth excludes STATIC.
     */
    public boolean validateContext(AbstractFieldInfo field, VariableVisitor.Context context) {
        // Forward-reference errors apply only to bare names; a qualified reference skips this
        // test.
        if (symbols.fields().isIllegalForwardReference(field) && context.previous == IdentifierContext.NONE) {
            scope.markInvalid(node, new SemanticException(context.loc,
                    I18nSupport.getLabel("illegal.forward.reference", field.getName())));
            return false;
        }

        if (symbols.staticContext().get() && !field.getModifiers().has(ModifierTypeInfos.STATIC)
                && context.previous == IdentifierContext.NONE) {
            scope.markInvalid(node, new SemanticException(context.loc,
                    I18nSupport.getLabel("invalid.non.static.variable.context", field.getName(),
                            field.getDefiningType())));
            return false;
        }

        // Explicitly using MyClass.foo when foo isn't static
        if (!field.getModifiers().has(ModifierTypeInfos.STATIC)
                && context.previous == IdentifierContext.STATIC) {
            scope.markInvalid(node, new SemanticException(context.loc,
                    I18nSupport.getLabel("invalid.non.static.variable.context", field.getName(),
                            field.getDefiningType())));
            return false;
        }

        // Implicit with static field, should be explicit
        if (field.getModifiers().has(ModifierTypeInfos.STATIC)
                && context.previous != IdentifierContext.STATIC && context.previous != IdentifierContext.NONE) {
            scope.markInvalid(node, new SemanticException(context.loc,
                    I18nSupport.getLabel("invalid.static.variable.context", field.getName(),
                            field.getDefiningType())));
            return false;
        }

        return true;
    }

    public boolean validateFinalField(AbstractFieldInfo info, VariableVisitor.Context context) {
        // Initial stores and non-final fields always pass. For a later store to a final field,
        // isOutsideMethod is tested first, so getMethod is consulted only inside a method. An
        // error is marked only when every exemption fails. The defining types are compared by
        // reference.
        if (!context.isInitialStore && info.getModifiers().has(ModifierTypeInfos.FINAL)) {
            // Only allowed to store to fields that are outside a method (initializers)...
            if (!scope.isOutsideMethod()
                    // or in static initialization methods...
                    && !scope.getMethod().isStaticInitialization()
                    // or from a type other than the field's home type...
                    && info.getDefiningType() == scope.getMethod().getDefiningType()
                    // or in constructors and trigger invocations
                    && !scope.getMethod().isConstructor()
                    && !scope.getMethod().isTriggerInvoke()) {
                scope.markInvalid(node, new SemanticException(context.loc,
                        I18nSupport.getLabel("invalid.final.field.assignment", info.getName())));
                return false;
            }
        }
        return true;
    }

    public boolean validateFinalProperty(AbstractFieldInfo info, VariableVisitor.Context context) {
        // Only allowed to store to property associated to the accessor...
        return ((!scope.isOutsideMethod()
                && (scope.getMethod().isPropertyAccessor() || scope.getMethod().isTriggerInvoke())) ||
                // or standard fields
                validateFinalField(info, context));
    }

    /**
     * Reports the assignment as invalid, naming the variable and its defining type. It returns
     * nothing, so callers return false themselves.
     */
    public void illegalStore(Variable info, VariableVisitor.Context context) {
        scope.markInvalid(node, new SemanticException(context.loc,
                I18nSupport.getLabel("invalid.field.type.assignment", info.getName(), info.getDefiningType())));
    }

    public boolean validateSObjectStore(SObjectFieldInfo info, VariableVisitor.Context context) {
        // Only a type-name qualifier is rejected; bare and instance-qualified stores pass here.
        if (context.previous == IdentifierContext.STATIC) {
            illegalStore(info, context);
            return false;
        }
        return true;
    }

}
