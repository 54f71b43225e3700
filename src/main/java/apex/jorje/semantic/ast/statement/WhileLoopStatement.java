package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.ConditionImpl;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class WhileLoopStatement extends Statement {
    private final Stmnt.WhileLoop stmnt;
    private final Condition condition;
    private final Statement bodyStatement;

    public WhileLoopStatement(Stmnt.WhileLoop stmnt) {
        this.stmnt = stmnt;
        this.condition = new ConditionImpl(stmnt.condition);
        this.bodyStatement = AstNodeFactory.createLoopStatement(stmnt.loc, stmnt.stmnt);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
            bodyStatement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Pushed before validating children so nested nodes see this loop in the scope; the
        // finally block pops it even if validation throws.
        scope.push(this);
        try {
            condition.validate(symbols, scope);
            bodyStatement.validate(symbols, scope);

            // The loop is invalid whenever its condition or body is invalid.
            if (scope.isInvalid(condition, bodyStatement)) {
                scope.markInvalid(this);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        /*
         * while (c) {
         * 		statements
         * }
         *
         * emits:
         *
         * Label startLoop
         * {c}
         * if !c jump endLoop
         * statements: as emitted by the statements appendByteCode
         * goto startLoop
         * Label endLoop
         *
         */

        /*
         * Update the loop stack.
         */
        LoopStack loopStack = emitter.getLoopStack();
        // The context must be pushed before the body is emitted so break and continue inside it
        // find this loop.
        LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, bodyStatement.getLoc(), getLoc());

        // This sets the try stack size at the beginning of the loop body.
        loop.setTryStackSize();

        loopStack.push(loop);

        // Assign a loop visit count
        loop.emitIterationCounter();

        // Jump target for the next iteration.
        Label start = new Label();
        // The start label sits before the condition, so every GOTO back re-evaluates the
        // condition.
        emitter.emit(start);

        // Marks where continue statements jump to.
        loop.emitContinueLabel();

        // Emits the condition test, jumping to the returned label when it is false.
        Label falseLabel = condition.getFalseLabel(emitter);

        // Reaching here means at least one iteration is done.
        loop.emitIterationCounterIncrement();

        bodyStatement.emit(emitter);
        emitter.emitJump(stmnt.loc, Opcodes.GOTO, start);

        // The false label follows the back jump, so a failed condition leaves the loop without
        // running the body.
        emitter.emit(falseLabel);

        // Pushes and pops must pair up; any other context here means the body left the stack
        // unbalanced.
        LoopStack.LoopContext sanity = loopStack.pop();
        assert loop == sanity;

        // If we never enter the loop we need to set 0 for the size of the loop.
        loop.emitZeroIterationCounter();
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }

}
