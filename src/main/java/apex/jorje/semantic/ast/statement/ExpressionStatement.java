/*
 * Wraps a parsed expression statement as a semantic statement node. The constructor builds the
 * expression node and flags it as top-level. `validate` checks the expression first and then
 * whether that kind of expression may stand alone as a statement. `emit` records that the
 * statement ran, then emits the expression.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.TopLevel;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

public class ExpressionStatement extends Statement {
    private final Stmnt.ExpressionStmnt stmnt;
    private final Expression expression;

    public ExpressionStatement(Stmnt.ExpressionStmnt stmnt) {
        this.stmnt = stmnt;
        this.expression = AstNodeFactory.create(stmnt.expr);
        // The flag is set in the constructor, so it is already in place before any traversal,
        // validation or emission reaches the expression.
        this.expression.setTopLevel();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T data) {
        // The child expression is visited only when `visit` returns true, but `visitEnd` is called
        // either way.
        if (visitor.visit(this, data)) {
            expression.traverse(visitor, data);
        }
        visitor.visitEnd(this, data);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        // The constructor call is copied from the expression before the invalid check, so it is
        // set even when the expression failed validation.
        setConstructorCall(expression.getConstructorCall());

        // An invalid expression marks this statement invalid without a message of its own and
        // skips the top-level check.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
            return;
        }

        // The check runs on the raw parsed expression, not on the semantic node built from it.
        if (!TopLevel.canBeTopLevel(stmnt.expr)) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.expression.statement"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The execution record uses the expression's location rather than the statement's own
        // location.
        emitter.emitStatementExecuted(expression.getLoc(), true, false);
        expression.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }
}
