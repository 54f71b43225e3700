// Stand-in for the org's access evaluator (compiler.sfdc.AccessEvaluator): answers from plain settings.
package apex.jorje.stubs;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;

/**
 * Stand-in for the org's permissions (compiler.sfdc.AccessEvaluator): each answer is a field a
 * caller may set; the defaults are those of an ordinary customer org outside a test run, where
 * every package version and setup entity is allowed and no permission is granted.
 */
public class StubAccessEvaluator implements AccessEvaluator {
    public boolean hasPermission = false;
    public boolean hasPrivateApi = false;
    public boolean hasLocalizedTranslation = false;
    public boolean hasInternalSfdc = false;
    public boolean isTrustedApplication = false;
    public boolean isAccessibleSystemNamespace = false;
    public boolean isRunningTests = false;
    public boolean isReallyRunningTests = false;
    public boolean isSfdc = false;
    public boolean hasApexParameterizedTypes = false;
    public boolean isValidPackageVersion = true;
    public boolean isSetupEntityVisibleToNamespace = true;

    /**
     * Every permission name gets the same answer here, unlike the org's evaluator, which checks
     * the named permission.
     */
    @Override
    public boolean hasPermission(String name) {
        return hasPermission;
    }

    @Override
    public boolean hasPrivateApi() {
        return hasPrivateApi;
    }

    @Override
    public boolean hasLocalizedTranslation() {
        return hasLocalizedTranslation;
    }

    @Override
    public boolean hasInternalSfdc() {
        return hasInternalSfdc;
    }

    @Override
    public boolean isTrustedApplication() {
        return isTrustedApplication;
    }

    @Override
    public boolean isAccessibleSystemNamespace(Namespace namespace) {
        return isAccessibleSystemNamespace;
    }

    @Override
    public boolean isRunningTests() {
        return isRunningTests;
    }

    @Override
    public boolean isReallyRunningTests() {
        return isReallyRunningTests;
    }

    @Override
    public boolean isSfdc() {
        return isSfdc;
    }

    @Override
    public boolean hasApexParameterizedTypes() {
        return hasApexParameterizedTypes;
    }

    @Override
    public boolean isValidPackageVersion(Namespace namespace, StructuredVersion version) {
        return isValidPackageVersion;
    }

    @Override
    public boolean isSetupEntityVisibleToNamespace(SObjectTypeInfo type, Namespace context) {
        return isSetupEntityVisibleToNamespace;
    }
}
