/*
 * Models a C-style for loop. The constructor turns the parsed control parts into init statements,
 * a condition, an update expression and a body, and uses no-op placeholders for any part that is
 * absent. Traversal and validation push the loop onto the scope and walk the inits, condition,
 * update and body in that order. Emission lays the bytecode out as inits, a start label, the
 * condition test, the body, a continue label, the update and a backward GOTO. A context on the
 * emitter's loop stack holds the iteration counter and the targets for break and continue.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.ConditionImpl;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.TopLevel;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class ForLoopStatement extends Statement {
    private final Stmnt.ForLoop stmnt;
    private final List<Statement> inits;
    private final Condition condition;
    private final Expression control;
    private final Statement bodyStatement;
    /**
     * Scope for the loop's locals, exposed through getLocals; it is created empty.
     */
    private final LocalVariableScope locals;

    public ForLoopStatement(final Stmnt.ForLoop stmnt, ForControl.CStyleForControl forControl) {
        this.stmnt = stmnt;
        this.inits = ForLoopInitFactory.create(stmnt.loc, forControl.inits);
        this.condition = forControl.condition.match(
            new Optional.MatchBlock<Expr, Condition>() {
                public Condition _case(Optional.Some<Expr> x) {
                    return new ConditionImpl(x.value);
                }

                public Condition _case(Optional.None<Expr> x) {
                    return Condition.NOOP;
                }
            }
        );
        this.control = forControl.control.match(
            new Optional.MatchBlock<Expr, Expression>() {
                public Expression _case(Optional.Some<Expr> x) {
                    Expression control = AstNodeFactory.create(x.value);
                    // Only an expression that may stand alone as a statement is marked top level;
                    // any other update leaves a value on the stack, and emit pops that value.
                    if (TopLevel.canBeTopLevel(x.value)) {
                        control.setTopLevel();
                    }
                    return control;
                }

                public Expression _case(Optional.None<Expr> x) {
                    return Expression.NOOP;
                }
            }
        );
        bodyStatement = AstNodeFactory.createLoopStatement(stmnt.loc, stmnt.stmnt);
        locals = new LocalVariableScope();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        if (visitor.visit(this, scope)) {
            for (Statement init : inits) {
                init.traverse(visitor, scope);
            }
            condition.traverse(visitor, scope);
            control.traverse(visitor, scope);
            bodyStatement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            for (Statement init : inits) {
                init.validate(symbols, scope);
            }
            condition.validate(symbols, scope);
            control.validate(symbols, scope);
            bodyStatement.validate(symbols, scope);
            // Checked only after every part has been validated, so each part reports its own
            // errors before the loop as a whole is marked invalid.
            if (scope.isInvalid(inits, condition, control, bodyStatement)) {
                scope.markInvalid(this);
            }
        } finally {
            // The pop sits in finally so the scope stays balanced even if a child throws.
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        LoopStack loopStack = emitter.getLoopStack();
        // The context is given both the body's location and the loop's own location.
        LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, bodyStatement.getLoc(), getLoc());
        loop.setTryStackSize();
        loopStack.push(loop);

        // The counter is emitted before the inits, so it exists once ahead of the first pass. It
        // is incremented at the top of each pass and zeroed after the loop.
        loop.emitIterationCounter();

        for (Statement init : inits) {
            init.emit(emitter);
        }

        Label start = new Label();
        emitter.emit(start);

        // The condition emits its test here and returns the label it branches to when the test
        // fails. The null check further down handles a condition that has no such label.
        Label falseLabel = condition.getFalseLabel(emitter);

        loop.emitIterationCounterIncrement();
        bodyStatement.emit(emitter);
        // A continue in the body lands here, so the update still runs before the jump back.
        loop.emitContinueLabel();
        control.emit(emitter);
        // A non-top-level update leaves its value on the operand stack, and POP discards it so the
        // stack is balanced at the GOTO. The NOOP update pushes nothing, so it needs no pop.
        if (!control.isTopLevel() && control != Expression.NOOP) {
            emitter.emit(control.getLoc(), Opcodes.POP);
        }

        // Unconditional back edge to the condition test, attributed to the condition's location.
        emitter.emitJump(condition.getLoc(), Opcodes.GOTO, start);

        // With no false label the condition never branches out, so there is no exit point to
        // place.
        if (falseLabel != null) {
            emitter.emit(falseLabel);
        }
        // The context popped must be the one pushed above. Loops nested in the body push and pop
        // their own contexts in between.
        LoopStack.LoopContext sanity = loopStack.pop();
        assert loop == sanity;

        // This comes after the false label, so the counter is reset on the normal exit path.
        loop.emitZeroIterationCounter();
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }

    public Expression getControl() {
        return control;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }
}
