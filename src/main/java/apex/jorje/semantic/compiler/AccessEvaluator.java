/*
 * Answers yes-or-no questions about the compiling context: permissions, private API, internal or
 * trusted callers, test runs, namespaces and feature access.
 */
package apex.jorje.semantic.compiler;

public interface AccessEvaluator {
    boolean hasPermission(String permission);

    boolean hasPrivateApi();
    boolean hasLocalizedTranslation();
    boolean hasInternalSfdc();
    boolean isTrustedApplication();
    boolean isAccessibleSystemNamespace(Namespace namespace);
    boolean isRunningTests();
    boolean isReallyRunningTests();
    boolean isSfdc();
    boolean hasApexParameterizedTypes();
}
