/*
 * Shared validation for collection type expressions. Each check records its errors on the given
 * node through the validation scope and returns false, and callers stop at the first failure.
 * Types are first checked for being resolved and then for visibility from the referencing type.
 * Lists and maps also reject a generic SObject element or value type when the referencing type's
 * version is below V164.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.Lists;

import java.util.List;

class CollectionExpressionUtils {

    public static boolean validateCollection(
            TypeInfo referencingType,
            List<TypeInfo> typesToCheck,
            ValidationScope validationScope,
            AstNode nodeToAddErrorsTo) {
        // Record errors for any unresolved types
        List<String> unresolvedErrors = UnresolvedErrorCalculator.getErrors(typesToCheck);
        // Unresolved errors are recorded and make this method return false before the visibility
        // check.
        validationScope.markInvalid(nodeToAddErrorsTo, unresolvedErrors);
        if (!unresolvedErrors.isEmpty()) {
            return false;
        }

        // This runs only when every type resolved, so visibility is never checked on an unresolved
        // type.
        List<String> visibilityErrors =
                Visibility.calculateTypeVisibilityErrors(
                        referencingType, typesToCheck, validationScope.isTestMethod());
        if (!visibilityErrors.isEmpty()) {
            validationScope.markInvalid(nodeToAddErrorsTo, visibilityErrors);
            return false;
        }
        return true;
    }

    public static boolean validateMap(
            TypeInfo referencingType,
            TypeInfo keyType,
            TypeInfo valueType,
            ValidationScope validationScope,
            AstNode nodeToAddErrorsTo) {
        boolean success =
                validateCollection(
                        referencingType,
                        Lists.newArrayList(keyType, valueType),
                        validationScope,
                        nodeToAddErrorsTo);
        if (!success) {
            return false;
        }

        // Only the value type gets the SObject version check, so a generic SObject key passes.
        return validateTypeIsNotSObjectBeforeV164(
                valueType,
                referencingType,
                validationScope,
                nodeToAddErrorsTo,
                I18nSupport.getLabel("invalid.sobject.map"));
    }

    public static boolean validateList(
            TypeInfo referencingType,
            TypeInfo elementType,
            ValidationScope validationScope,
            AstNode nodeToAddErrorsTo) {
        boolean success =
                validateCollection(
                        referencingType,
                        Lists.newArrayList(elementType),
                        validationScope,
                        nodeToAddErrorsTo);
        if (!success) {
            return false;
        }

        // A list reaches this check only when its element type resolved and is visible.
        return validateTypeIsNotSObjectBeforeV164(
                elementType,
                referencingType,
                validationScope,
                nodeToAddErrorsTo,
                I18nSupport.getLabel("invalid.sobject.list"));
    }

    /**
     * Returns true without touching the scope when the check passes. errorMessage is the caller's
     * localized label for the list or map case.
     */
    private static boolean validateTypeIsNotSObjectBeforeV164(
            TypeInfo type,
            TypeInfo referencingType,
            ValidationScope errorsScope,
            AstNode nodeToAddErrorsTo,
            String errorMessage) {
        // Both conditions must hold: the type is equivalent to generic SObject, and V164 is
        // greater than the referencing type's version. A referencing type at V164 or later
        // therefore passes.
        if (TypeInfoEquivalence.isEquivalent(type, TypeInfos.SOBJECT)
                && Version.V164.isGreaterThan(VersionUtil.get(referencingType))) {
            errorsScope.markInvalid(nodeToAddErrorsTo, errorMessage);
            return false;
        }

        return true;
    }
}
