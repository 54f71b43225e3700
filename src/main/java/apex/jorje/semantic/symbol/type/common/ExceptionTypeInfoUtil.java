/*
 * Decides whether a type counts as an exception by asking Distance whether it can be assigned to
 * TypeInfos.EXCEPTION. The three overloads differ only in the context passed to that check: a
 * symbol resolver, an emitter's applicable version and type, or an explicit version and type.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.Version;

public class ExceptionTypeInfoUtil {
    private ExceptionTypeInfoUtil() {
    }

    public static boolean isException(SymbolResolver symbols, TypeInfo type) {
        return Distance.get().canAssign(symbols, type, TypeInfos.EXCEPTION);
    }

    public static boolean isException(Emitter emitter) {
        return Distance.get().canAssign(emitter.getApplicableVersion(), emitter.getType(), TypeInfos.EXCEPTION);
    }

    public static boolean isException(Version applicableVersion, TypeInfo type) {
        return Distance.get().canAssign(applicableVersion, type, TypeInfos.EXCEPTION);
    }
}
