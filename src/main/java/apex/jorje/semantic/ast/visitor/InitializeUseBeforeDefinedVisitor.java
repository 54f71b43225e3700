/*
 * For every block, stores null into the JVM local slot of each local flagged as used before
 * defined, so that slot holds a value before any read of it; children are still walked.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;

public class InitializeUseBeforeDefinedVisitor extends AstVisitor<EmitScope> {

    @Override
    public boolean defaultVisit() {
        return true;
    }

    @Override
    public boolean visit(BlockStatement node, EmitScope scope) {
        for (LocalInfo local : node.getLocals().all()) {
            if (local.isUsedBeforeDefined()) {
                // initialize the local slot with null
                Emitter emitter = scope.getEmitter();
                emitter.emit(Loc._SyntheticLoc(), 1); // ACONST_NULL
                // The slot index comes from the local's position as assigned for this emitter.
                emitter.emitVar(Loc._SyntheticLoc(), 58, local.getPosition(emitter)); // ASTORE
            }
        }

        return true;
    }
}
