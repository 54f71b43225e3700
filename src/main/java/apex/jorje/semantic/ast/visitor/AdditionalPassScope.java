/*
 * A scope for an extra pass that records each reported problem as a SemanticException, with its
 * location, in the given collector.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.data.Loc;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;

public class AdditionalPassScope extends Scope {

    private final ErrorCollector errors;

    public AdditionalPassScope(ErrorCollector errors) {
        this.errors = errors;
    }

    public void markInvalid(Loc loc, String message) {
        errors.add(new SemanticException(loc, message));
    }
}
