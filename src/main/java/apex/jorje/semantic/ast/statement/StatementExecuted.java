/*
 * Factory for leaf statements whose only job is to emit a statement-executed marker with the given
 * location and flags. Both variants are returnable by default and differ only in the location they
 * report.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;

public class StatementExecuted {

    /**
     * The marker is emitted with loc, but getLoc still reports a synthetic location; createReal
     * reports loc instead.
     */
    public static Statement createSynthetic(final Loc loc, final boolean zeroStatements, final boolean trackCodeCoverage) {
        return new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitStatementExecuted(loc, zeroStatements, trackCodeCoverage);
            }
        };
    }

    public static Statement createReal(final Loc loc, final boolean zeroStatements, final boolean trackCodeCoverage) {
        return new SimpleStatement() {
            @Override
            public Loc getLoc() {
                return loc;
            }

            @Override
            public void emit(Emitter emitter) {
                emitter.emitStatementExecuted(loc, zeroStatements, trackCodeCoverage);
            }
        };
    }
}
