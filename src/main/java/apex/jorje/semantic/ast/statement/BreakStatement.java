/*
 * Models a break statement: validation rejects it outside a loop, and emission records it as
 * executed and then has the emitter's loop stack emit the jump.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

public class BreakStatement extends Statement {
    private final Stmnt.BreakStmnt stmnt;

    public BreakStatement(Stmnt.BreakStmnt stmnt) {
        this.stmnt = stmnt;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Outside a loop the statement is flagged with the invalid.break message, and validation
        // carries on.
        if (!scope.isLooping()) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.break"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Relies on validation having rejected breaks outside loops, so a loop context must be on
        // the stack here.
        assert !emitter.getLoopStack().isEmpty();

        emitter.emitStatementExecuted(stmnt.loc, true, false);
        emitter.getLoopStack().emitBreak(stmnt.loc);
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }
}
