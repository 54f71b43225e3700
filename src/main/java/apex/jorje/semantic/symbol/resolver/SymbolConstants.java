/*
 * Lowercase name fragments that the resolution rules compare type-name parts against.
 */
package apex.jorje.semantic.symbol.resolver;

public interface SymbolConstants {
    String EXCEPTION_SUFFIX_LOWER = "exception";

    String SYSTEM_NAMESPACE_NAME_LOWER = "system";
}
