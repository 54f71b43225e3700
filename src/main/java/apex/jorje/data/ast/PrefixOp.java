/*
 * Closed set of prefix operators with seven variants, each a final nested class built by the
 * static factory of the same name and holding its source location; only Cast also carries a
 * TypeRef. Callers dispatch with match, which returns a value, or _switch, which does not, and
 * each variant passes itself to the _case overload that matches its static type. The two
 * WithDefault base classes forward every case to a single _default hook, so a visitor can handle a
 * few variants and treat the rest alike.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public abstract class PrefixOp {
    /**
     * Private, so only the nested classes can extend PrefixOp, and the seven _case methods cover
     * every possible instance.
     */
    private PrefixOp() {
    }

    public static final Positive _Positive(Loc loc) {
        return new Positive(loc);
    }

    public static final Negative _Negative(Loc loc) {
        return new Negative(loc);
    }

    public static final Not _Not(Loc loc) {
        return new Not(loc);
    }

    public static final BitwiseComplement _BitwiseComplement(Loc loc) {
        return new BitwiseComplement(loc);
    }

    public static final PrefixInc _PrefixInc(Loc loc) {
        return new PrefixInc(loc);
    }

    public static final PrefixDec _PrefixDec(Loc loc) {
        return new PrefixDec(loc);
    }

    public static final Cast _Cast(Loc loc, TypeRef type) {
        return new Cast(loc, type);
    }

    /**
     * Returns whatever the block's _case for this variant returns; each subclass fixes the
     * overload at compile time through the static type of this.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Side-effect counterpart of match, with the same one-call-per-variant dispatch.
     */
    public abstract void _switch(SwitchBlock switchBlock);

    public interface MatchBlock<R> {
        R _case(Positive x);

        R _case(Negative x);

        R _case(Not x);

        R _case(BitwiseComplement x);

        R _case(PrefixInc x);

        R _case(PrefixDec x);

        R _case(Cast x);
    }

    public interface SwitchBlock {
        void _case(Positive x);

        void _case(Negative x);

        void _case(Not x);

        void _case(BitwiseComplement x);

        void _case(PrefixInc x);

        void _case(PrefixDec x);

        void _case(Cast x);
    }

    /**
     * Every case returns _default(x), so a subclass overrides only the variants it distinguishes
     * and lets the others fall through to one handler.
     */
    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(Positive x) {
            return _default(x);
        }

        @Override
        public R _case(Negative x) {
            return _default(x);
        }

        @Override
        public R _case(Not x) {
            return _default(x);
        }

        @Override
        public R _case(BitwiseComplement x) {
            return _default(x);
        }

        @Override
        public R _case(PrefixInc x) {
            return _default(x);
        }

        @Override
        public R _case(PrefixDec x) {
            return _default(x);
        }

        @Override
        public R _case(Cast x) {
            return _default(x);
        }

        /**
         * Receives the variant typed as the base PrefixOp; to tell variants apart, the handler can
         * call match again.
         */
        protected abstract R _default(PrefixOp x);
    }

    /**
     * Same forwarding scheme as MatchBlockWithDefault, but for the void SwitchBlock.
     */
    public abstract static class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(Positive x) {
            _default(x);
        }

        @Override
        public void _case(Negative x) {
            _default(x);
        }

        @Override
        public void _case(Not x) {
            _default(x);
        }

        @Override
        public void _case(BitwiseComplement x) {
            _default(x);
        }

        @Override
        public void _case(PrefixInc x) {
            _default(x);
        }

        @Override
        public void _case(PrefixDec x) {
            _default(x);
        }

        @Override
        public void _case(Cast x) {
            _default(x);
        }

        /**
         * Called for every case the subclass does not override, with the variant passed as a
         * PrefixOp.
         */
        protected abstract void _default(PrefixOp x);
    }

    public static final class Positive extends PrefixOp {
        public final Loc loc;

        public Positive(Loc loc) {
            this.loc = loc;
        }

        /**
         * Passing this with static type Positive selects the Positive overload; each sibling
         * repeats this body so that its own overload is chosen.
         */
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class Negative extends PrefixOp {
        public final Loc loc;

        public Negative(Loc loc) {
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

    public static final class Not extends PrefixOp {
        public final Loc loc;

        public Not(Loc loc) {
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

    public static final class BitwiseComplement extends PrefixOp {
        public final Loc loc;

        public BitwiseComplement(Loc loc) {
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

    public static final class PrefixInc extends PrefixOp {
        public final Loc loc;

        public PrefixInc(Loc loc) {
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

    public static final class PrefixDec extends PrefixOp {
        public final Loc loc;

        public PrefixDec(Loc loc) {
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
     * The only variant with a payload beyond its location, so handlers that need the cast target
     * read type here.
     */
    public static final class Cast extends PrefixOp {
        public final Loc loc;
        /**
         * Stored as passed to the constructor, with no null check.
         */
        public final TypeRef type;

        public Cast(Loc loc, TypeRef type) {
            this.loc = loc;
            this.type = type;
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
