/*
 * Names the ten arithmetic, shift and bitwise operators as a closed set of node types that carry
 * only a location. Each variant's match and _switch call back the overload for its own class. The
 * two WithDefault classes route every case to a single _default, so visitors override only what
 * they need. AssignmentOp.OpEquals holds one of these values as its operator.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public abstract class BinaryOp {
    /**
     * Private, so only the nested classes below can be operators. Adding one means a new factory,
     * a new case in both block interfaces and in both WithDefault classes, and every direct
     * implementer of MatchBlock or SwitchBlock then needs the new case to compile.
     */
    private BinaryOp() {
    }

    /**
     * Each factory returns a new node; none are cached, since each carries its own location.
     */
    public static final Addition _Addition(Loc loc) {
        return new Addition(loc);
    }

    public static final Subtraction _Subtraction(Loc loc) {
        return new Subtraction(loc);
    }

    public static final Multiplication _Multiplication(Loc loc) {
        return new Multiplication(loc);
    }

    public static final Division _Division(Loc loc) {
        return new Division(loc);
    }

    public static final LeftShift _LeftShift(Loc loc) {
        return new LeftShift(loc);
    }

    public static final SignedRightShift _SignedRightShift(Loc loc) {
        return new SignedRightShift(loc);
    }

    public static final UnsignedRightShift _UnsignedRightShift(Loc loc) {
        return new UnsignedRightShift(loc);
    }

    public static final BitwiseXor _BitwiseXor(Loc loc) {
        return new BitwiseXor(loc);
    }

    public static final BitwiseAnd _BitwiseAnd(Loc loc) {
        return new BitwiseAnd(loc);
    }

    public static final BitwiseOr _BitwiseOr(Loc loc) {
        return new BitwiseOr(loc);
    }

    /**
     * Returns the visitor's result for this operator's case; for example, calling match on a
     * Division node returns whatever the block's _case(Division) returns.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * The side-effect counterpart of match, for visitors that produce no value.
     */
    public abstract void _switch(SwitchBlock switchBlock);

    /**
     * One overload per variant. Inside each subclass the static type of this selects the right
     * overload at compile time.
     */
    public interface MatchBlock<R> {
        R _case(Addition x);

        R _case(Subtraction x);

        R _case(Multiplication x);

        R _case(Division x);

        R _case(LeftShift x);

        R _case(SignedRightShift x);

        R _case(UnsignedRightShift x);

        R _case(BitwiseXor x);

        R _case(BitwiseAnd x);

        R _case(BitwiseOr x);
    }

    /**
     * Same cases as MatchBlock but with no result; the two lists must stay in step.
     */
    public interface SwitchBlock {
        void _case(Addition x);

        void _case(Subtraction x);

        void _case(Multiplication x);

        void _case(Division x);

        void _case(LeftShift x);

        void _case(SignedRightShift x);

        void _case(UnsignedRightShift x);

        void _case(BitwiseXor x);

        void _case(BitwiseAnd x);

        void _case(BitwiseOr x);
    }

    /**
     * Abstract adapter: every _case returns _default(x). A subclass that overrides only
     * _case(Division) therefore gets _default for the other nine operators.
     */
    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(Addition x) {
            return _default(x);
        }

        @Override
        public R _case(Subtraction x) {
            return _default(x);
        }

        @Override
        public R _case(Multiplication x) {
            return _default(x);
        }

        @Override
        public R _case(Division x) {
            return _default(x);
        }

        @Override
        public R _case(LeftShift x) {
            return _default(x);
        }

        @Override
        public R _case(SignedRightShift x) {
            return _default(x);
        }

        @Override
        public R _case(UnsignedRightShift x) {
            return _default(x);
        }

        @Override
        public R _case(BitwiseXor x) {
            return _default(x);
        }

        @Override
        public R _case(BitwiseAnd x) {
            return _default(x);
        }

        @Override
        public R _case(BitwiseOr x) {
            return _default(x);
        }

        /**
         * Receives the operator typed as BinaryOp, which declares no loc. A variant's location is
         * reachable only after a cast, or by overriding the specific _case.
         */
        protected abstract R _default(BinaryOp x);
    }

    /**
     * The void twin of MatchBlockWithDefault, for use with _switch.
     */
    public abstract static class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(Addition x) {
            _default(x);
        }

        @Override
        public void _case(Subtraction x) {
            _default(x);
        }

        @Override
        public void _case(Multiplication x) {
            _default(x);
        }

        @Override
        public void _case(Division x) {
            _default(x);
        }

        @Override
        public void _case(LeftShift x) {
            _default(x);
        }

        @Override
        public void _case(SignedRightShift x) {
            _default(x);
        }

        @Override
        public void _case(UnsignedRightShift x) {
            _default(x);
        }

        @Override
        public void _case(BitwiseXor x) {
            _default(x);
        }

        @Override
        public void _case(BitwiseAnd x) {
            _default(x);
        }

        @Override
        public void _case(BitwiseOr x) {
            _default(x);
        }

        /**
         * Called for every case the subclass does not override.
         */
        protected abstract void _default(BinaryOp x);
    }

    /**
     * Each operator node holds only its location, and no variant overrides equals, so two Addition
     * nodes compare by identity, not by operator.
     */
    public static final class Addition extends BinaryOp {
        public final Loc loc;

        public Addition(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class Subtraction extends BinaryOp {
        public final Loc loc;

        public Subtraction(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class Multiplication extends BinaryOp {
        public final Loc loc;

        public Multiplication(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class Division extends BinaryOp {
        public final Loc loc;

        public Division(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * The three shifts are separate cases, so a visitor must handle left, signed right and
     * unsigned right shifts one by one unless it relies on _default.
     */
    public static final class LeftShift extends BinaryOp {
        public final Loc loc;

        public LeftShift(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class SignedRightShift extends BinaryOp {
        public final Loc loc;

        public SignedRightShift(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class UnsignedRightShift extends BinaryOp {
        public final Loc loc;

        public UnsignedRightShift(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * The bitwise operators follow the same shape: location only, with match and _switch each
     * making exactly one callback.
     */
    public static final class BitwiseXor extends BinaryOp {
        public final Loc loc;

        public BitwiseXor(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class BitwiseAnd extends BinaryOp {
        public final Loc loc;

        public BitwiseAnd(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Last case. The order of the variants has no effect, since dispatch is by type.
     */
    public static final class BitwiseOr extends BinaryOp {
        public final Loc loc;

        public BitwiseOr(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }
}
