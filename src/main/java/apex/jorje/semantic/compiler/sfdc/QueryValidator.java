package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.data.Loc;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * Interface for the compiler to validate a SOQL or a SOSL query
 */
public interface QueryValidator {
    /**
     * Problems come back in the returned collector instead of being thrown. The caller chooses
     * whether to throwIfAny or merge them with add.
     */
    ErrorCollector validateSoql(SymbolResolver provider, Loc loc, String query);
    ErrorCollector validateSosl(SymbolResolver provider, Loc loc, String query);
}
