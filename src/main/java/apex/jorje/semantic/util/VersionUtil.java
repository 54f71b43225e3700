package apex.jorje.semantic.util;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.services.Version;

/**
 * Helpers for finding the applicable version of types, resolvers and emitters.
 */
public class VersionUtil {

    public static Version get(TypeInfo type) {
        // Only user types carry an applicable version; any other type uses the current version.
        return type instanceof UserTypeInfo ? get((UserTypeInfo) type) : Version.CURRENT;
    }

    public static Version get(UserTypeInfo type) {
        return type.getApplicableVersion();
    }

    public static Version get(SymbolResolver symbols) {
        // No current type - fall back to the current version
        if (symbols.types().current() == null) {
            return Version.CURRENT;
        }

        // Assumes the current type is a UserTypeInfo; any other type here throws
        // ClassCastException.
        return ((UserTypeInfo) symbols.types().current()).getApplicableVersion();
    }

    public static Version get(Emitter emitter) {
        return emitter.getApplicableVersion();
    }
}
