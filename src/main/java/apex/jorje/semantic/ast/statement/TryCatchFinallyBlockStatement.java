/*
 * Builds and checks a try statement with any number of catch blocks and an optional finally block,
 * then emits it through the emitter's TryCatchFinallyStack. The constructor turns the finally
 * block into a Statement for traversal and validation and into an Emit that the stack can emit.
 * Without a finally block, both are no-ops. validate rejects a try that has neither a catch block
 * nor a finally block, and reports catch types assignable to an earlier one. emit pushes the
 * finally action, emits the try body and then each catch in order, and pops with a check that
 * rethrows exceptions that are not catchable.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TryCatchFinallyStack;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class TryCatchFinallyBlockStatement extends Statement {
    /**
     * Expects an exception on the operand stack: it keeps a copy and asks isCatchableException. If
     * the answer is false it rethrows the copy; if true it jumps past the throw, leaving the
     * exception on the stack.
     */
    static final Emit UNCATCHABLE_EXCEPTION = new Emit() {
        @Override
        public void emit(Emitter emitter) {
            emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP); // $Exception, $Exception

            emitter.emit(Loc._SyntheticLoc(), SystemMethods.isCatchableException());
            emitter.unbox(TypeInfos.BOOLEAN); // $Exception, $isCatchable

            Label exit = new Label();
            emitter.emitJump(Loc._SyntheticLoc(), Opcodes.IFNE, exit); // $Exception

            emitter.emit(Loc._SyntheticLoc(), Opcodes.ATHROW); // throw $Exception
            emitter.emit(exit); // <endif>
        }
    };

    private final Stmnt.TryCatchFinallyBlock stmnt;
    private final Statement tryBlock;
    private final List<CatchBlockStatement> catchBlocks;
    private final Statement finallyBlock;

    private final Emit finallyEmit;

    public TryCatchFinallyBlockStatement(final Stmnt.TryCatchFinallyBlock stmnt) {
        this.stmnt = stmnt;
        this.tryBlock = AstNodeFactory.create(stmnt.tryBlock);
        ImmutableList.Builder<CatchBlockStatement> builder = ImmutableList.builder();
        // Null entries in the parsed catch list are skipped, so they never become catch blocks.
        for (CatchBlock catchBlock : AstNodeFactory.filterNotNull(stmnt.catchBlocks)) {
            builder.add(new CatchBlockStatement(catchBlock));
        }
        this.catchBlocks = builder.build();
        this.finallyBlock = stmnt.finallyBlock.match(new Optional.MatchBlock<FinallyBlock, Statement>() {
            @Override
            public Statement _case(Optional.Some<FinallyBlock> some) {
                return AstNodeFactory.create(some.value.stmnt);
            }

            @Override
            public Statement _case(Optional.None<FinallyBlock> none) {
                return Statement.NOOP;
            }
        });
        // The Emit delegates to the finallyBlock node built above, so every emission of the
        // finally action emits that same node.
        this.finallyEmit = stmnt.finallyBlock.match(new Optional.MatchBlock<FinallyBlock, Emit>() {
            @Override
            public Emit _case(Optional.Some<FinallyBlock> some) {
                return new Emit() {
                    @Override
                    public void emit(Emitter emitter) {
                        finallyBlock.emit(emitter);
                    }
                };
            }

            @Override
            public Emit _case(Optional.None<FinallyBlock> none) {
                return Emit.NOOP;
            }
        });

        // The finally block is left out: the statement is returnable only if the try body and
        // every catch block are returnable.
        setReturnable(Iterables.concat(Collections.singletonList(tryBlock), catchBlocks));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            tryBlock.traverse(visitor, scope);
            for (CatchBlockStatement catchBlock : catchBlocks) {
                catchBlock.traverse(visitor, scope);
            }
            finallyBlock.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // uniqueExceptions holds each resolved catch type seen so far; errors gathers duplicate
        // reports so they are attached to this statement only after all children have been
        // validated.
        Set<TypeInfo> uniqueExceptions = Sets.newHashSet();
        ErrorCollector errors = ErrorCollector.create();

        tryBlock.validate(symbols, scope);
        for (CatchBlockStatement catchBlock : catchBlocks) {
            catchBlock.validate(symbols, scope);
            TypeInfo type = catchBlock.getVariable().getType();
            // A catch type that failed to resolve is skipped, so it neither triggers the duplicate
            // check nor is compared against later catch blocks.
            if (type.isResolved()) {
                for (TypeInfo otherType : uniqueExceptions) {
                    // Each catch type is compared with every earlier one; catching the same
                    // exception type twice, for instance, makes canAssign true for the second
                    // block and reports invalid.catch.duplicate.exception on that block.
                    if (Distance.get().canAssign(symbols, type, otherType)) {
                        errors.add(new SemanticException(catchBlock, I18nSupport.getLabel("invalid.catch.duplicate.exception", type)));
                    }
                }
                uniqueExceptions.add(type);
            }
        }
        finallyBlock.validate(symbols, scope);

        if (scope.isInvalid(catchBlocks, tryBlock, finallyBlock)) {
            scope.markInvalid(this);
        }
        // This rule is independent of the child-validity check above, so both can mark the
        // statement invalid.
        if (catchBlocks.isEmpty() && finallyBlock == Statement.NOOP) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.try.needs.catch.or.finally"));
        }

        scope.markInvalid(this, errors);
    }

    @Override
    public void emit(Emitter emitter) {
        // The returned context supplies the labels used below: tryStartForCatch is emitted just
        // before the try body, and exit is where the normal flow resumes.
        TryCatchFinallyStack.TryCatchFinallyContext context = emitter.getTryCatchFinallyStack().push(finallyEmit);
        emitter.getTryCatchFinallyStack().startTryBlock();

        emitter.emitStatementExecuted(stmnt.loc, false, true);

        emitter.emit(context.tryStartForCatch);
        tryBlock.emit(emitter);
        emitter.getTryCatchFinallyStack().endBlock();

        if (!catchBlocks.isEmpty()) {
            // Only jump to the exit if there are catch blocks. There are no catch blocks only if there's a finally,
            // and in that case the code will naturally flow to the exit block
            emitter.emitJump(Loc._SyntheticLoc(), Opcodes.GOTO, context.exit);
        }

        for (CatchBlockStatement catchBlock : catchBlocks) {
            catchBlock.emit(emitter);
        }

        // Closes the try context, passing UNCATCHABLE_EXCEPTION to pop, whereas
        // RunAsBlockStatement passes Emit.NOOP.
        emitter.getTryCatchFinallyStack().pop(UNCATCHABLE_EXCEPTION);

        // This is the user code flow.
        emitter.emit(context.exit);
        emitter.emit(Loc._SyntheticLoc(), Opcodes.NOP);
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }
}
