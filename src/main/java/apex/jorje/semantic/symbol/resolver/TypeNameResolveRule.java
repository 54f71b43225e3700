/*
 * Base for one type-name lookup strategy with an optional version range. lookup returns a resolved
 * type, or null so that the caller moves on to the next rule.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import java.util.List;

abstract class TypeNameResolveRule {

    private final Version minVersion;
    private final Version maxVersion;

    TypeNameResolveRule() {
        this(null, null);
    }

    TypeNameResolveRule(final Version minVersion, final Version maxVersion) {
        if (maxVersion != null && !maxVersion.isGreaterThanOrEqual(minVersion)) {
            throw new IllegalArgumentException("maxVersion has to be at least minVersion");
        }
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }

    /**
     * Both bounds are inclusive and a null bound is open. A null version skips the minimum check.
     */
    final boolean isApplicableToVersion(final Version version) {
        return (version == null || version.isGreaterThanOrEqual(minVersion))
            && (maxVersion == null || maxVersion.isGreaterThanOrEqual(version));
    }

    abstract TypeInfo lookup(final SymbolResolverImpl resolver, final List<String> fullName);

}
