/*
 * Declares a single-method callback that writes code into an EmitContext, plus a shared instance
 * that writes nothing.
 */
package apex.jorje.semantic.ast;

import apex.jorje.semantic.ast.context.EmitContext;

public interface Emitter {
    public static final Emitter NOOP = new Emitter() {
        @Override
        public void emit(EmitContext emitter) {}
    };

    void emit(EmitContext emitContext);

}
