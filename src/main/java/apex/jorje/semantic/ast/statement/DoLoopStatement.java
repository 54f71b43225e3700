package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.ConditionImpl;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.Location;

import org.objectweb.asm.Label;

import static apex.jorje.semantic.ast.AstNodeFactory.create;
import static org.objectweb.asm.Opcodes.GOTO;
import static org.objectweb.asm.Opcodes.NOP;

/**
 * Do-while loop. The body runs once before the condition is first evaluated, and a false condition
 * exits through the label placed after the back jump.
 */
public class DoLoopStatement extends Statement {

    private final Stmnt.DoLoop stmnt;

    private final Condition condition;
    private final Statement bodyStatement;

    public DoLoopStatement(Stmnt.DoLoop stmnt) {
        this.stmnt = stmnt;
        condition = new ConditionImpl(stmnt.condition);
        bodyStatement = create(stmnt.stmnt);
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
        // The loop is pushed on the validation scope while its children are checked, so statements
        // inside the body see it as the enclosing loop. The finally block pops it even if
        // validation throws.
        scope.push(this);
        try {
            condition.validate(symbols, scope);
            bodyStatement.validate(symbols, scope);

            if (scope.isInvalid(condition, bodyStatement)) {
                scope.markInvalid(this);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(final Emitter emitter) {

        LoopStack loopStack = emitter.getLoopStack();

        LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, bodyStatement.getLoc(), this.getLoc());
        // The loop context has to be fully set up before it goes on the loop stack, where break
        // and continue statements inside the body will look it up.
        loop.setTryStackSize();

        // Register the loop so break and continue statements inside the body can find it
        loopStack.push(loop);

        // Define beginning of the loop.
        Label start = new Label();
        emitter.emit(start);

        // Emit a no-op at the location of the body's first statement,
        // or at the block itself when the block is empty
        bodyStatement.traverse(
          new AstVisitor<Scope>() {
        // Returning false stops the visit at the outermost block, so nested blocks emit no extra
        // no-ops.
        @Override
        public boolean visit(BlockStatement node, Scope scope) {
          // An empty block has no first statement, so the no-op falls back to the block's own
          // location.
          Loc loc = (node.getStatements().isEmpty()) ? node.getLoc() : node.getStatements().get(0).getLoc();
          emitter.emit(loc, NOP);
                  return false;
        }
          },
          NoopScope.INSTANCE);

        // ***************************************
        // ** Loop body
        // ***************************************
        bodyStatement.emit(emitter);

        // Target for continue statements
        loop.emitContinueLabel();

        // start the condition code by getting the label that goes to the end of the loop
        final Label falseLabel = condition.getFalseLabel(emitter);

        // The back jump is attributed to the condition's location rather than the body's.
        emitter.emitJump(Location.from(stmnt.condition), GOTO, start);

        // end is anchored here
        emitter.emit(falseLabel);

        // Pop this loop and check that the stack was balanced
        LoopStack.LoopContext sanity = loopStack.pop();
        // Nested loops must have popped their own contexts. Otherwise this pop returns a different
        // loop and the assertion fails.
        assert loop == sanity;
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }

}
