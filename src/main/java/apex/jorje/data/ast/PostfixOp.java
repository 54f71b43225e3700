/*
 * Closed set of postfix operators with two variants, increment and decrement, each carrying only a
 * source location. A caller inspects a value by passing a MatchBlock, which returns a result, to
 * match, or a SwitchBlock, which returns nothing, to _switch. Each variant then calls the _case
 * overload for its own type, so dispatch needs no instanceof checks.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public abstract class PostfixOp {
    /**
     * Private, so only the nested classes can extend PostfixOp, which keeps the two _case methods
     * exhaustive.
     */
    private PostfixOp() {
    }

    public static final PostfixInc _PostfixInc(Loc loc) {
        return new PostfixInc(loc);
    }

    public static final PostfixDec _PostfixDec(Loc loc) {
        return new PostfixDec(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public abstract void _switch(SwitchBlock switchBlock);

    public interface MatchBlock<R> {
        R _case(PostfixInc x);

        R _case(PostfixDec x);
    }

    public interface SwitchBlock {
        void _case(PostfixInc x);

        void _case(PostfixDec x);
    }

    /**
     * Sends both cases to _default, so a subclass overrides only the case it treats specially.
     */
    public abstract static class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(PostfixInc x) {
            _default(x);
        }

        @Override
        public void _case(PostfixDec x) {
            _default(x);
        }

        protected abstract void _default(PostfixOp x);
    }

    public static final class PostfixInc extends PostfixOp {
        public final Loc loc;

        public PostfixInc(Loc loc) {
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

    public static final class PostfixDec extends PostfixOp {
        public final Loc loc;

        public PostfixDec(Loc loc) {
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
