/*
 * Tracks the enclosing loops during emission so break and continue can find their target labels. A
 * LoopContext is pushed when a loop starts, and pop places its break label after the loop. Before
 * jumping, break and continue emit the finally jumps for the try depth recorded by
 * setTryStackSize. LoopContext can also keep an integer iteration counter, so a loop that never
 * ran still reports its statement location as executed with zero statements.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;

import com.google.common.collect.Queues;

import java.util.Deque;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class LoopStack {
    private final Emitter emitter;
    /**
     * Innermost loop on top.
     */
    private final Deque<LoopContext> quack;

    public LoopStack(Emitter emitter) {
        this.emitter = emitter;
        this.quack = Queues.newArrayDeque();
    }

    public void emitBreak(Loc breakLoc) {
        final LoopContext loop = peek();

        // The finally blocks opened since the loop began must run before control leaves it.
        emitter.getTryCatchFinallyStack().emitFinallyJumps(loop.tryStackSize);
        emitter.emitJump(breakLoc, Opcodes.GOTO, loop.breakLabel);
    }

    public void emitContinue(Loc continueLoc) {
        final LoopContext loop = peek();

        emitter.getTryCatchFinallyStack().emitFinallyJumps(loop.tryStackSize);
        emitter.emitJump(continueLoc, Opcodes.GOTO, loop.continueLabel);
    }

    public void push(LoopContext loop) {
        quack.push(loop);
    }

    /**
     * Popping also places the break label, so pop must follow the loop body and its back-jump.
     */
    public LoopContext pop() {
        LoopContext loop = quack.pop();
        emitter.emit(loop.breakLabel);
        return loop;
    }

    LoopContext peek() {
        return quack.peek();
    }

    public boolean isEmpty() {
        return quack.isEmpty();
    }

    public static class LoopContext {
        private final Emitter emitter;
        private final Loc locIncrement;
        private final Loc locStatementExecuted;

        private int tryStackSize;
        private final Label breakLabel;
        private final Label continueLabel;

        /**
         * -1 means no slot has been allocated yet; the asserts below rely on this.
         */
        private int iterationCounterPosition;

        public LoopContext(Emitter emitter, Loc locIncrement, Loc locStatementExecuted) {
            this.emitter = emitter;
            this.locIncrement = locIncrement;
            this.locStatementExecuted = locStatementExecuted;
            this.breakLabel = new Label();
            this.continueLabel = new Label();
            this.iterationCounterPosition = -1;
        }

        public void setTryStackSize() {
            tryStackSize = emitter.getTryCatchFinallyStack().size();
        }

        public void emitContinueLabel() {
            emitter.emit(continueLabel);
        }

        /**
         * When the counter is still 0 (IFNE skips otherwise), reports locStatementExecuted as
         * executed with zero statements, which passes a positive line. The slot is then freed for
         * reuse, so the counter must not be read afterwards.
         */
        public void emitZeroIterationCounter() {
            assert iterationCounterPosition >= 0 : "Can't checkTypes zero iterations if it hasn't been initialized.";
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ILOAD, iterationCounterPosition);

            Label branch = new Label();
            emitter.emitJump(Loc._SyntheticLoc(), Opcodes.IFNE, branch);
            emitter.emitStatementExecuted(locStatementExecuted, true, false);
            emitter.emit(branch);

            emitter.getMethodStack().peek().getLocalVariables().clear(iterationCounterPosition);
        }

        /**
         * Takes a possibly reused slot and stores 0 in it. This must be emitted before the loop so
         * the counter has a value on every path.
         */
        public void emitIterationCounter() {
            iterationCounterPosition = emitter.getMethodStack().peek().getLocalVariables().get();
            emitter.push(Loc._SyntheticLoc(), 0);
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ISTORE, iterationCounterPosition);
        }

        public void emitIterationCounterIncrement() {
            assert iterationCounterPosition >= 0 : "Can't increment the iteration counter if it hasn't been initialized.";
            // IINC adds 1 in place, attributed to the increment location.
            emitter.emitIinc(locIncrement, iterationCounterPosition, 1);
        }

    }
}
