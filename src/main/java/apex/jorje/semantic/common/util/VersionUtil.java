package apex.jorje.semantic.common.util;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

/**
 * Helper methods for getting the applicable version, abstracting away
 * the differences for how to fetch the version from different contexts.
 */
public class VersionUtil {
    /**
     * Types without code unit details fall back to the current version.
     */
    public static Version get(TypeInfo type) {
        return (type.getCodeUnitDetails() != null)
            ? get(type.getCodeUnitDetails())
            : Version.CURRENT;
    }

    public static Version get(CodeUnitDetails type) {
        return type.getApplicableVersion();
    }

    public static Version get(SymbolResolver symbols) {
        // Outside any code unit the current version applies.
        if (symbols.types().currentCodeUnit() == null) {
            return Version.CURRENT;
        }
        return symbols.types().currentCodeUnit().getApplicableVersion();
    }

    public static Version get(Emitter emitter) {
        return emitter.getApplicableVersion();
    }
}
