package apex.jorje.semantic.ast;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.SystemMethods;

/**
 * The type to use to track the number of times a limit is consumed (e.g. the number of soql queries
 * consumed).
 */
public enum ProfilingType {
    METHOD, SOQL, SOSL, DML, NONE;

    /**
     * For every type but NONE, pushes the descriptor and then this constant's name and calls
     * setProfilingInfo; that push order must match what the method expects. NONE emits nothing.
     */
    public void emit(Emitter emit, Loc loc, String descriptor) {
        if (this == NONE) {
            return;
        }

        emit.push(loc, descriptor);
        emit.push(loc, name());
        emit.emit(loc, SystemMethods.setProfilingInfo());
    }
}
