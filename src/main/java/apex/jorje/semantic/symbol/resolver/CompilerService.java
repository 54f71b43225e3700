package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Compiles extra source text against an existing symbol resolver and returns the resolved
 * top-level type, so callers can add files after initial setup.
 */
public interface CompilerService {

    /**
     * Use a given symbol resolver to attach an additional source file.
     *
     * @param symbolResolver
     * @param sourceFile
     * @param content
     *
     * @return resolved topLevelTypeInfo
     */
    TypeInfo attachAdditionalSource(
            SymbolResolver symbolResolver,
            SourceFile sourceFile,
            String content
    );
}
