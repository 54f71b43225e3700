/*
 * Groups class-level statements so they can be traversed and validated as one statement inside a
 * constructor, pushing itself onto the scope around its children. It emits no code and reports a
 * synthetic location.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

public class ConstructorPreamble extends Statement {
    /**
     * Used as given, not copied; the traversal and validation loops walk it in list order.
     */
    private final List<Statement> classStatements;

    public ConstructorPreamble(List<Statement> classStatements) {
        this.classStatements = classStatements;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The push is paired with a pop in finally, so the scope stays balanced even if a child
        // statement throws.
        scope.push(this);
        try {
            for (Statement statement : classStatements) {
                statement.traverse(visitor, scope);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            for (Statement statement : classStatements) {
                statement.validate(symbols, scope);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The preamble emits nothing itself.
    }

    @Override
    public Loc getLoc() {
        // A fresh synthetic location, since the preamble matches no single source position.
        return Loc._SyntheticLoc();
    }
}
