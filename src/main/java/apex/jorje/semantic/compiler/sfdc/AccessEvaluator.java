package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;

/**
 * Answers questions about the current system context, such as permissions, test execution,
 * accessible namespaces and package versions.
 */
public interface AccessEvaluator {
    boolean hasPermission(String name);

    boolean hasPrivateApi();

    boolean hasLocalizedTranslation();

    boolean hasInternalSfdc();

    boolean isTrustedApplication();

    boolean isAccessibleSystemNamespace(Namespace namespace);

    boolean isRunningTests();

    boolean isReallyRunningTests();

    boolean isSfdc();

    boolean hasApexParameterizedTypes();

    /**
     * The check is per namespace, so one version can be valid for one namespace and not for
     * another.
     */
    boolean isValidPackageVersion(Namespace namespace, StructuredVersion version);

    /**
     * Visibility is asked relative to the namespace passed as context.
     */
    boolean isSetupEntityVisibleToNamespace(SObjectTypeInfo type, Namespace context);
}
