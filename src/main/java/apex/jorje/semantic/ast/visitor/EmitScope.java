/*
 * Scope that carries a single Emitter, set once in the constructor and read back through
 * getEmitter.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.context.Emitter;

public class EmitScope extends Scope {

    private final Emitter emitter;

    public EmitScope(Emitter emitter) {
        this.emitter = emitter;
    }

    public Emitter getEmitter() {
        return emitter;
    }

}
