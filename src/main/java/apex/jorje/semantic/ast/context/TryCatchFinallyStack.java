/*
 * Tracks nested try/catch/finally statements while bytecode is written, with finally code compiled
 * as a JSR/RET subroutine. push opens a context, where Emit.NOOP as the finally argument means
 * none. startTryBlock or startCatchBlock, followed by endBlock, brackets each protected block. In
 * a context with a finally, each block that ends is recorded and followed by a JSR to the
 * subroutine. pop closes the innermost context and, only if it has a finally, writes the
 * subroutine, a catch-all handler that runs it and rethrows, and handler entries for every
 * recorded block. Calls must nest: one open block per context at a time, and every push is matched
 * by a pop.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.Emit;

import com.google.common.collect.Lists;
import com.google.common.collect.Queues;

import java.util.Deque;
import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class TryCatchFinallyStack {
    private final Emitter emitter;
    private final Deque<TryCatchFinallyContext> quack;

    public TryCatchFinallyStack(final Emitter emitter) {
        this.emitter = emitter;
        quack = Queues.newArrayDeque();
    }


    public void emitFinallyJumps() {
        final TryCatchFinallyContext context = quack.peek();

        // Runs only when the innermost context has a finally. It then emits a JSR for every
        // context on the stack, innermost first, because the deque iterates from the head where
        // push adds.
        if (context != null && context.hasFinally) {
            for (final TryCatchFinallyContext tryCatchFinally : quack) {
                emitter.emitJump(Loc._SyntheticLoc(), Opcodes.JSR, tryCatchFinally.finallyBlock.start);
            }
        }
    }

    public TryCatchFinallyContext push(final Emit finallyEmit) {
        final TryCatchFinallyContext tryCatchFinally = new TryCatchFinallyContext(finallyEmit);
        quack.push(tryCatchFinally);
        return tryCatchFinally;
    }

    /**
     * tryStackSize is the depth to stop at, and i is the depth of the current context. For
     * example, with 3 contexts and tryStackSize 1, the two innermost get a JSR if they have a
     * finally, and the loop stops at depth 1. With 0 every context is visited; with a value of
     * size or more, none is.
     */
    public void emitFinallyJumps(final int tryStackSize) {
        int i = quack.size();
        for (final TryCatchFinallyContext tryCatchFinally : quack) {
            if (i <= tryStackSize) {
                break;
            } else if (tryCatchFinally.hasFinally) {
                emitter.emitJump(Loc._SyntheticLoc(), Opcodes.JSR, tryCatchFinally.finallyBlock.start);
            }
            i--;
        }
    }

    /**
     * Starts the try block of the current context.
     */
    public void startTryBlock() {
        final TryCatchFinallyContext context = quack.peek();
        // The try block's labels are made with the context, whereas each catch block gets a fresh
        // Block.
        startBlock(context.tryBlock);
    }

    public void startCatchBlock() {
        startBlock(new Block());
    }

    private void startBlock(final Block block) {
        // Add it to the current context
        final TryCatchFinallyContext tryCatchFinally = quack.peek();
        // A context may have only one block open at a time, and endBlock must close it before the
        // next starts.
        assert tryCatchFinally.currentBlocks.isEmpty();
        tryCatchFinally.currentBlocks.push(block);

        emitter.emit(block.start);
    }

    public Block endBlock() {
        final TryCatchFinallyContext context = quack.peek();
        final Block block = context.currentBlocks.pop();
        assert context.currentBlocks.isEmpty();

        // The end label is placed before the JSR, so the call into finally lies outside the
        // block's protected range, whose end label is exclusive in ASM.
        emitter.emit(block.end);
        if (context.hasFinally) {
            // Recorded so that pop can route this block's exceptions to the finally handler.
            context.finallyBlocks.add(block);
            emitter.emitJump(Loc._SyntheticLoc(), Opcodes.JSR, context.finallyBlock.start);
        }

        return block;
    }

    public void pop(final Emit exceptionEmit) {
        // Popped before the hasFinally test, so a context without a finally is removed with no
        // code written.
        final TryCatchFinallyContext context = quack.pop();
        final MethodStack.MethodContext method = emitter.getMethodStack().peek();
        final Label handlerStart;
        final int returnIndex;
        final int exceptionIndex;

        if (!context.hasFinally) {
            return;
        }

        // Jump past the finally block.
        emitter.emitJump(Loc._SyntheticLoc(), Opcodes.GOTO, context.finallyBlock.end);

        // Emit finally block:
        // store return address into a temp variable, then invoke the callback
        // to generate the finally block, then load the return address back and
        // call RET
        emitter.emit(context.finallyBlock.start);
        returnIndex = method.getLocalVariables().add();
        exceptionIndex = method.getLocalVariables().add();
        // JSR leaves a return address on the operand stack, and ASTORE is the store that accepts
        // one. The RET that follows the finally code jumps back through this slot.
        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ASTORE, returnIndex);
        context.finallyEmit.emit(emitter);
        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.RET, returnIndex);

        // Add an exception handler to jump to:
        //   - store the exception as a temp variable, 
        //   - call the finally
        //   - load the exception back,
        //   - throw the exception
        handlerStart = new Label();
        emitter.emit(handlerStart);
        // exceptionEmit runs at handler entry, before ASTORE moves the top of the operand stack
        // into exceptionIndex.
        exceptionEmit.emit(emitter);
        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ASTORE, exceptionIndex);
        emitter.emitJump(Loc._SyntheticLoc(), Opcodes.JSR, context.finallyBlock.start);
        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, exceptionIndex);
        emitter.emit(Loc._SyntheticLoc(), Opcodes.ATHROW);

        // Add the finally handler for all the try/catch blocks since they could
        // throw live exceptions.
        for (final Block block : context.finallyBlocks) {
            // Each recorded block's range maps to handlerStart. The handler and the subroutine are
            // not covered, so an exception thrown there is not caught again by this handler.
            emitter.emitFinallyBlock(block.start, block.end, handlerStart);
        }

        // Finish off finally block and clean up.
        emitter.emit(context.finallyBlock.end);
        // Gives the end label, which the GOTO above targets, an instruction to mark.
        emitter.emit(Loc._SyntheticLoc(), Opcodes.NOP);

        // Release the temporary local variables
        method.getLocalVariables().clear(returnIndex);
        method.getLocalVariables().clear(exceptionIndex);
    }

    public int size() {
        return quack.size();
    }

    public boolean isEmpty() {
        return quack.isEmpty();
    }

    public TryCatchFinallyContext peek() {
        return quack.peek();
    }

    public static class TryCatchFinallyContext {
        /**
         * Labels created per context for callers; this class never places them.
         */
        public final Label exit;
        public final Label tryStartForCatch;
        public final Block tryBlock;

        private final boolean hasFinally;
        private final List<Block> finallyBlocks;
        /**
         * Holds at most one block at a time, as the asserts in startBlock and endBlock require.
         */
        private final Deque<Block> currentBlocks;
        private final Block finallyBlock;
        private final Emit finallyEmit;

        public TryCatchFinallyContext(final Emit finallyEmit) {
            this.finallyEmit = finallyEmit;
            // The test compares identity with Emit.NOOP, so any other Emit counts as a finally,
            // even one that writes nothing.
            this.hasFinally = finallyEmit != Emit.NOOP;
            this.finallyBlocks = Lists.newArrayList();
            this.currentBlocks = Queues.newArrayDeque();

            this.exit = new Label();
            this.tryStartForCatch = new Label();
            this.tryBlock = new Block();
            this.finallyBlock = new Block();
        }
    }

    /**
     * A pair of labels bounding a code range; the end is exclusive when used as a handler range.
     */
    public static class Block {
        public final Label start;
        public final Label end;

        public Block() {
            start = new Label();
            end = new Label();
        }
    }
}
