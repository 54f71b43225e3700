package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * A check that a built-in method runs on each call to it, after the method has been found. An
 * empty collector means the call is allowed.
 */
public interface BuiltInMethodValidator {
    /**
     * expression's method has already been found. Any problems are returned in the collector.
     */
    ErrorCollector validate(SymbolResolver symbols, MethodCallExpression expression);
}
