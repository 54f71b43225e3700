/*
 * Checks SOQL and SOSL query text found at a source location and returns any problems in an error
 * collector.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.data.Loc;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public interface QueryValidator {
    ErrorCollector validateSoql(SymbolResolver resolver, Loc loc, String soql);
    ErrorCollector validateSosl(SymbolResolver resolver, Loc loc, String sosl);
}
