/*
 * Represents one "if (cond) stmt" arm of an if/else chain and shares an exit label owned by the
 * enclosing chain. Emission evaluates the condition, which branches to its false label when it
 * fails. The body follows, then a jump to the shared exit unless the body is returnable, and last
 * the false label, where the next arm begins.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.ConditionImpl;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class IfBlockStatement extends Statement {
    private final Loc loc;
    private final Label exit;
    private final Condition condition;
    private final Statement statement;

    public IfBlockStatement(Loc loc, Label exit, IfBlock ifBlock) {
        this.loc = loc;
        this.exit = exit;
        this.condition = new ConditionImpl(ifBlock.expr);
        this.statement = AstNodeFactory.create(ifBlock.stmnt);
        // The arm takes its returnable state from its body, which lets emit leave out a GOTO that
        // could never be reached.
        setReturnable(statement);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        condition.validate(symbols, scope);
        statement.validate(symbols, scope);

        // Checked after both children have been validated.
        if (scope.isInvalid(condition, statement)) {
            scope.markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        Label falseLabel = condition.getFalseLabel(emitter);
        statement.emit(emitter);
        // When the body is returnable, control never falls out of it, so the jump to the exit is
        // left out.
        if (!statement.isReturnable()) {
            emitter.emitJump(loc, Opcodes.GOTO, exit);
        }
        // The false label is bound after the jump, so code that falls through here reaches the
        // next arm or the else statement.
        emitter.emit(falseLabel);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
