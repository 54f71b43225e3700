// Stand-in for the org's query validator (compiler.sfdc.QueryValidator): lets every query pass.
package apex.jorje.stubs;

import apex.jorje.data.Loc;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * Stand-in for the org's SOQL and SOSL checking (compiler.sfdc.QueryValidator): every query
 * passes.
 */
public class StubQueryValidator implements QueryValidator {
    /**
     * Never reports errors, unlike the org's checking.
     */
    @Override
    public ErrorCollector validateSoql(SymbolResolver provider, Loc loc, String query) {
        return ErrorCollector.create();
    }

    @Override
    public ErrorCollector validateSosl(SymbolResolver provider, Loc loc, String query) {
        return ErrorCollector.create();
    }
}
