/*
 * Closed set of statements with twenty final variants, each built by a static factory of the same
 * name and holding its children as public final fields. Consumers read a statement by calling
 * match with a MatchBlock, whose _case overload for the concrete variant produces the result.
 * match never descends into child statements, so a visitor reaches nested bodies of blocks, loops,
 * if/else or try by calling match on those fields itself. There is no _switch or SwitchBlock here,
 * and MatchBlockWithDefault lets a visitor override selected cases and route the rest to _default.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.soql.FieldIdentifier;

import java.util.List;

public abstract class Stmnt {
    /**
     * Private, so the twenty nested variants are the only subclasses and a MatchBlock
     * implementation is exhaustive.
     */
    private Stmnt() {
    }

    /**
     * The factories below mirror each constructor one to one and add no checks or copying, so null
     * values or shared lists pass straight into the node.
     */
    public static final BlockStmnt _BlockStmnt(Loc loc, GroupedList<Stmnt> stmnts) {
        return new BlockStmnt(loc, stmnts);
    }

    public static final ExpressionStmnt _ExpressionStmnt(Loc loc, Expr expr) {
        return new ExpressionStmnt(loc, expr);
    }

    /**
     * expr is wrapped in Optional, so a ReturnStmnt may carry no Expr at all, whereas the type of
     * ThrowStmnt requires one.
     */
    public static final ReturnStmnt _ReturnStmnt(Loc loc, Optional<Expr> expr) {
        return new ReturnStmnt(loc, expr);
    }

    public static final ThrowStmnt _ThrowStmnt(Loc loc, Expr expr) {
        return new ThrowStmnt(loc, expr);
    }

    public static final BreakStmnt _BreakStmnt(Loc loc) {
        return new BreakStmnt(loc);
    }

    public static final ContinueStmnt _ContinueStmnt(Loc loc) {
        return new ContinueStmnt(loc);
    }

    public static final DmlInsertStmnt _DmlInsertStmnt(Loc loc, Expr expr) {
        return new DmlInsertStmnt(loc, expr);
    }

    public static final DmlUpdateStmnt _DmlUpdateStmnt(Loc loc, Expr expr) {
        return new DmlUpdateStmnt(loc, expr);
    }

    /**
     * Only the upsert variant takes an extra optional FieldIdentifier, from the soql package,
     * alongside its target expression.
     */
    public static final DmlUpsertStmnt _DmlUpsertStmnt(Loc loc, Expr expr, Optional<FieldIdentifier> id) {
        return new DmlUpsertStmnt(loc, expr, id);
    }

    public static final DmlDeleteStmnt _DmlDeleteStmnt(Loc loc, Expr expr) {
        return new DmlDeleteStmnt(loc, expr);
    }

    public static final DmlUndeleteStmnt _DmlUndeleteStmnt(Loc loc, Expr expr) {
        return new DmlUndeleteStmnt(loc, expr);
    }

    /**
     * Merge is the only DML variant with two expressions, and they are kept strictly in the order
     * expr1 then expr2.
     */
    public static final DmlMergeStmnt _DmlMergeStmnt(Loc loc, Expr expr1, Expr expr2) {
        return new DmlMergeStmnt(loc, expr1, expr2);
    }

    /**
     * While and for loops take their body as Optional, but DoLoop requires a Stmnt, so code that
     * reads loop bodies must handle the two shapes differently.
     */
    public static final WhileLoop _WhileLoop(Loc loc, Expr condition, Optional<Stmnt> stmnt) {
        return new WhileLoop(loc, condition, stmnt);
    }

    /**
     * The parameter order is body first, then condition, which is the reverse of WhileLoop.
     */
    public static final DoLoop _DoLoop(Loc loc, Stmnt stmnt, Expr condition) {
        return new DoLoop(loc, stmnt, condition);
    }

    /**
     * Conditional branches are kept as a List of IfBlock in the order given, with the final else
     * held apart as an Optional.
     */
    public static final IfElseBlock _IfElseBlock(Loc loc, List<IfBlock> ifBlocks, Optional<ElseBlock> elseBlock) {
        return new IfElseBlock(loc, ifBlocks, elseBlock);
    }

    public static final RunAsBlock _RunAsBlock(Loc loc, GroupedList<Expr> inputParameters, Stmnt stmnt) {
        return new RunAsBlock(loc, inputParameters, stmnt);
    }

    public static final TryCatchFinallyBlock _TryCatchFinallyBlock(Loc loc, Stmnt tryBlock, List<CatchBlock> catchBlocks, Optional<FinallyBlock> finallyBlock) {
        return new TryCatchFinallyBlock(loc, tryBlock, catchBlocks, finallyBlock);
    }

    /**
     * The only factory without a Loc parameter, so a VariableDeclStmnt has no location field of
     * its own.
     */
    public static final VariableDeclStmnt _VariableDeclStmnt(VariableDecls variableDecls) {
        return new VariableDeclStmnt(variableDecls);
    }

    public static final ForLoop _ForLoop(Loc loc, ForControl forControl, Optional<Stmnt> stmnt) {
        return new ForLoop(loc, forControl, stmnt);
    }

    public static final SwitchStatement _SwitchStatement(Loc loc, Expr expr, List<WhenBlock> whenBlocks) {
        return new SwitchStatement(loc, expr, whenBlocks);
    }

    /**
     * Calls the block's _case overload for the concrete variant and returns its result; child
     * statements are not visited.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(BlockStmnt x);

        R _case(ExpressionStmnt x);

        R _case(ReturnStmnt x);

        R _case(ThrowStmnt x);

        R _case(BreakStmnt x);

        R _case(ContinueStmnt x);

        R _case(DmlInsertStmnt x);

        R _case(DmlUpdateStmnt x);

        R _case(DmlUpsertStmnt x);

        R _case(DmlDeleteStmnt x);

        R _case(DmlUndeleteStmnt x);

        R _case(DmlMergeStmnt x);

        R _case(WhileLoop x);

        R _case(DoLoop x);

        R _case(IfElseBlock x);

        R _case(RunAsBlock x);

        R _case(TryCatchFinallyBlock x);

        R _case(VariableDeclStmnt x);

        R _case(ForLoop x);

        R _case(SwitchStatement x);
    }

    /**
     * Every case returns _default(x), so a subclass overrides only the variants it distinguishes.
     * For example, overriding just _case(BreakStmnt) to return true, with _default returning
     * false, yields true for a BreakStmnt and false for the other nineteen variants.
     */
    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(BlockStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(ExpressionStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(ReturnStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(ThrowStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(BreakStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(ContinueStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlInsertStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlUpdateStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlUpsertStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlDeleteStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlUndeleteStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlMergeStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(WhileLoop x) {
            return _default(x);
        }

        @Override
        public R _case(DoLoop x) {
            return _default(x);
        }

        @Override
        public R _case(IfElseBlock x) {
            return _default(x);
        }

        @Override
        public R _case(RunAsBlock x) {
            return _default(x);
        }

        @Override
        public R _case(TryCatchFinallyBlock x) {
            return _default(x);
        }

        @Override
        public R _case(VariableDeclStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(ForLoop x) {
            return _default(x);
        }

        @Override
        public R _case(SwitchStatement x) {
            return _default(x);
        }

        /**
         * Receives each variant that is not overridden, typed as Stmnt.
         */
        protected abstract R _default(Stmnt x);
    }

    /**
     * Holds its statements in a GroupedList rather than a plain List.
     */
    public static final class BlockStmnt extends Stmnt {
        public final Loc loc;
        public final GroupedList<Stmnt> stmnts;

        public BlockStmnt(Loc loc, GroupedList<Stmnt> stmnts) {
            this.loc = loc;
            this.stmnts = stmnts;
        }

        /**
         * Every variant has this same one-line body: this has the variant's static type, so
         * overload resolution picks its own _case.
         */
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ExpressionStmnt extends Stmnt {
        public final Loc loc;
        public final Expr expr;

        public ExpressionStmnt(Loc loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ReturnStmnt extends Stmnt {
        public final Loc loc;
        public final Optional<Expr> expr;

        public ReturnStmnt(Loc loc, Optional<Expr> expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ThrowStmnt extends Stmnt {
        public final Loc loc;
        public final Expr expr;

        public ThrowStmnt(Loc loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Break and continue hold nothing but a location; no other field exists on either class.
     */
    public static final class BreakStmnt extends Stmnt {
        public final Loc loc;

        public BreakStmnt(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ContinueStmnt extends Stmnt {
        public final Loc loc;

        public ContinueStmnt(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * The five single-expression DML variants share one shape, a loc and one Expr, and differ only
     * in type, so a visitor tells the operation apart by which _case it receives.
     */
    public static final class DmlInsertStmnt extends Stmnt {
        public final Loc loc;
        public final Expr expr;

        public DmlInsertStmnt(Loc loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DmlUpdateStmnt extends Stmnt {
        public final Loc loc;
        public final Expr expr;

        public DmlUpdateStmnt(Loc loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DmlUpsertStmnt extends Stmnt {
        public final Loc loc;
        public final Expr expr;
        /**
         * Empty when no field identifier was supplied; expr is stored alongside it unchanged.
         */
        public final Optional<FieldIdentifier> id;

        public DmlUpsertStmnt(Loc loc, Expr expr, Optional<FieldIdentifier> id) {
            this.loc = loc;
            this.expr = expr;
            this.id = id;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DmlDeleteStmnt extends Stmnt {
        public final Loc loc;
        public final Expr expr;

        public DmlDeleteStmnt(Loc loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DmlUndeleteStmnt extends Stmnt {
        public final Loc loc;
        public final Expr expr;

        public DmlUndeleteStmnt(Loc loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * expr1 and expr2 are positional only, so consumers depend on the order the constructor
     * received them in.
     */
    public static final class DmlMergeStmnt extends Stmnt {
        public final Loc loc;
        public final Expr expr1;
        public final Expr expr2;

        public DmlMergeStmnt(Loc loc, Expr expr1, Expr expr2) {
            this.loc = loc;
            this.expr1 = expr1;
            this.expr2 = expr2;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class WhileLoop extends Stmnt {
        public final Loc loc;
        public final Expr condition;
        /**
         * Empty when the loop has no body statement.
         */
        public final Optional<Stmnt> stmnt;

        public WhileLoop(Loc loc, Expr condition, Optional<Stmnt> stmnt) {
            this.loc = loc;
            this.condition = condition;
            this.stmnt = stmnt;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * The body comes before the condition in both the constructor and the fields, and here it is
     * required rather than optional.
     */
    public static final class DoLoop extends Stmnt {
        public final Loc loc;
        public final Stmnt stmnt;
        public final Expr condition;

        public DoLoop(Loc loc, Stmnt stmnt, Expr condition) {
            this.loc = loc;
            this.stmnt = stmnt;
            this.condition = condition;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * The constructor does not reject an empty ifBlocks list.
     */
    public static final class IfElseBlock extends Stmnt {
        public final Loc loc;
        public final List<IfBlock> ifBlocks;
        public final Optional<ElseBlock> elseBlock;

        public IfElseBlock(Loc loc, List<IfBlock> ifBlocks, Optional<ElseBlock> elseBlock) {
            this.loc = loc;
            this.ifBlocks = ifBlocks;
            this.elseBlock = elseBlock;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class RunAsBlock extends Stmnt {
        public final Loc loc;
        public final GroupedList<Expr> inputParameters;
        /**
         * Required, unlike the optional bodies of WhileLoop and ForLoop.
         */
        public final Stmnt stmnt;

        public RunAsBlock(Loc loc, GroupedList<Expr> inputParameters, Stmnt stmnt) {
            this.loc = loc;
            this.inputParameters = inputParameters;
            this.stmnt = stmnt;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * The try part is a single Stmnt, catch clauses stay in list order and the finally clause is
     * optional; this class does not require at least one catch or finally.
     */
    public static final class TryCatchFinallyBlock extends Stmnt {
        public final Loc loc;
        public final Stmnt tryBlock;
        public final List<CatchBlock> catchBlocks;
        public final Optional<FinallyBlock> finallyBlock;

        public TryCatchFinallyBlock(Loc loc, Stmnt tryBlock, List<CatchBlock> catchBlocks, Optional<FinallyBlock> finallyBlock) {
            this.loc = loc;
            this.tryBlock = tryBlock;
            this.catchBlocks = catchBlocks;
            this.finallyBlock = finallyBlock;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * The only variant without a loc field.
     */
    public static final class VariableDeclStmnt extends Stmnt {
        public final VariableDecls variableDecls;

        public VariableDeclStmnt(VariableDecls variableDecls) {
            this.variableDecls = variableDecls;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Loop header details live in ForControl, and the body is optional as in WhileLoop.
     */
    public static final class ForLoop extends Stmnt {
        public final Loc loc;
        public final ForControl forControl;
        public final Optional<Stmnt> stmnt;

        public ForLoop(Loc loc, ForControl forControl, Optional<Stmnt> stmnt) {
            this.loc = loc;
            this.forControl = forControl;
            this.stmnt = stmnt;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class SwitchStatement extends Stmnt {
        public final Loc loc;
        public final Expr expr;
        public final List<WhenBlock> whenBlocks;

        /**
         * Stores the subject expression and its when blocks as passed, with no check that
         * whenBlocks is non-empty.
         */
        public SwitchStatement(Loc loc, Expr expr, List<WhenBlock> whenBlocks) {
            this.loc = loc;
            this.expr = expr;
            this.whenBlocks = whenBlocks;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
