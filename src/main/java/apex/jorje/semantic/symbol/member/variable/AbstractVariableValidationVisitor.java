/*
 * Base for variable visitors that return nothing and report problems instead. Subclasses get the
 * symbol resolver and validation scope passed in, and they add errors to a collector owned by this
 * instance. Callers read that collector back through getErrors.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public abstract class AbstractVariableValidationVisitor extends VariableVisitor.Default<Void> {
    protected final ErrorCollector errors = ErrorCollector.create();

    protected final SymbolResolver symbols;
    protected final ValidationScope scope;

    public AbstractVariableValidationVisitor(SymbolResolver symbols, ValidationScope scope) {
        this.symbols = symbols;
        this.scope = scope;
    }

    public final ErrorCollector getErrors() {
        return errors;
    }

}
