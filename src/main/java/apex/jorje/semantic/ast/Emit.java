package apex.jorje.semantic.ast;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * Responsible for emitting the bytecode of a node.
 */

public interface Emit {
    /**
     * Implementations write their bytecode through the emitter in the order they are called.
     */
    void emit(Emitter cw);

    /**
     * Shared emitter that writes nothing, for nodes with no output.
     */
    Emit NOOP = new Emit() {
        @Override
        public void emit(Emitter cw) { }
    };
}
