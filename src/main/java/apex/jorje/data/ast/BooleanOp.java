/*
 * Lists the eleven operators DoubleEqual through OrOr as node types that carry only a location:
 * equality and ordering tests plus the AndAnd and OrOr connectives. Only match is offered, so
 * every consumer returns a value. MatchBlockWithDefault lets a consumer handle a few operators and
 * send the rest to _default.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public abstract class BooleanOp {
    /**
     * Private, so the nested classes are the full set, and a MatchBlock covering all eleven is
     * exhaustive.
     */
    private BooleanOp() {
    }

    /**
     * Each factory builds a fresh node around the given location and shares nothing between calls.
     */
    public static final DoubleEqual _DoubleEqual(Loc loc) {
        return new DoubleEqual(loc);
    }

    public static final NotEqual _NotEqual(Loc loc) {
        return new NotEqual(loc);
    }

    /**
     * NotEqual and AltNotEqual are distinct cases, so code that treats them alike must handle both
     * _case overloads or rely on _default.
     */
    public static final AltNotEqual _AltNotEqual(Loc loc) {
        return new AltNotEqual(loc);
    }

    /**
     * TripleEqual and NotTripleEqual are separate variants from DoubleEqual and NotEqual; a
     * visitor tells them apart only by which overload runs.
     */
    public static final TripleEqual _TripleEqual(Loc loc) {
        return new TripleEqual(loc);
    }

    public static final NotTripleEqual _NotTripleEqual(Loc loc) {
        return new NotTripleEqual(loc);
    }

    public static final LessThan _LessThan(Loc loc) {
        return new LessThan(loc);
    }

    public static final GreaterThan _GreaterThan(Loc loc) {
        return new GreaterThan(loc);
    }

    public static final LessThanEqual _LessThanEqual(Loc loc) {
        return new LessThanEqual(loc);
    }

    public static final GreaterThanEqual _GreaterThanEqual(Loc loc) {
        return new GreaterThanEqual(loc);
    }

    /**
     * AndAnd and OrOr live in the same type as the comparisons, so a MatchBlock over BooleanOp
     * must also decide what to return for them.
     */
    public static final AndAnd _AndAnd(Loc loc) {
        return new AndAnd(loc);
    }

    public static final OrOr _OrOr(Loc loc) {
        return new OrOr(loc);
    }

    /**
     * There is no _switch here, so a side-effect-only visitor must still return some R, for
     * example Void with null.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(DoubleEqual x);

        R _case(NotEqual x);

        R _case(AltNotEqual x);

        R _case(TripleEqual x);

        R _case(NotTripleEqual x);

        R _case(LessThan x);

        R _case(GreaterThan x);

        R _case(LessThanEqual x);

        R _case(GreaterThanEqual x);

        R _case(AndAnd x);

        R _case(OrOr x);
    }

    /**
     * Each of the eleven overrides returns _default(x). A subclass that overrides only
     * _case(AndAnd) and _case(OrOr) therefore sends the nine other operators to _default.
     */
    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(DoubleEqual x) {
            return _default(x);
        }

        @Override
        public R _case(NotEqual x) {
            return _default(x);
        }

        @Override
        public R _case(AltNotEqual x) {
            return _default(x);
        }

        @Override
        public R _case(TripleEqual x) {
            return _default(x);
        }

        @Override
        public R _case(NotTripleEqual x) {
            return _default(x);
        }

        @Override
        public R _case(LessThan x) {
            return _default(x);
        }

        @Override
        public R _case(GreaterThan x) {
            return _default(x);
        }

        @Override
        public R _case(LessThanEqual x) {
            return _default(x);
        }

        @Override
        public R _case(GreaterThanEqual x) {
            return _default(x);
        }

        @Override
        public R _case(AndAnd x) {
            return _default(x);
        }

        @Override
        public R _case(OrOr x) {
            return _default(x);
        }

        /**
         * Receives the operator as BooleanOp, which declares no loc; override the specific _case
         * to read a variant's location without a cast.
         */
        protected abstract R _default(BooleanOp x);
    }

    /**
     * Every variant holds only loc and does not override equals, so the operator is known from the
     * class, not from field values.
     */
    public static final class DoubleEqual extends BooleanOp {
        public final Loc loc;

        public DoubleEqual(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NotEqual extends BooleanOp {
        public final Loc loc;

        public NotEqual(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class AltNotEqual extends BooleanOp {
        public final Loc loc;

        public AltNotEqual(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TripleEqual extends BooleanOp {
        public final Loc loc;

        public TripleEqual(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NotTripleEqual extends BooleanOp {
        public final Loc loc;

        public NotTripleEqual(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * The ordering variants follow the same shape; match is their only method besides the
     * constructor.
     */
    public static final class LessThan extends BooleanOp {
        public final Loc loc;

        public LessThan(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class GreaterThan extends BooleanOp {
        public final Loc loc;

        public GreaterThan(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class LessThanEqual extends BooleanOp {
        public final Loc loc;

        public LessThanEqual(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class GreaterThanEqual extends BooleanOp {
        public final Loc loc;

        public GreaterThanEqual(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class AndAnd extends BooleanOp {
        public final Loc loc;

        public AndAnd(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * The last variant. Dispatch is by runtime class, so declaration order has no effect.
     */
    public static final class OrOr extends BooleanOp {
        public final Loc loc;

        public OrOr(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
