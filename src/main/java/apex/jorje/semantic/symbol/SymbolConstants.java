/*
 * Lowercase name constants that the type-name rules compare against lowercased name parts.
 */
package apex.jorje.semantic.symbol;

public interface SymbolConstants {
  String SYSTEM_NAMESPACE_NAME_LOWER = "system";
  /* lower case */
  String EXCEPTION_SUFFIX_LOWER = "exception";
}
