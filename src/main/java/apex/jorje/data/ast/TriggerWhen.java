package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public abstract class TriggerWhen {
    private TriggerWhen() {
    }

    public static final TriggerBefore _TriggerBefore(Loc loc) {
        return new TriggerBefore(loc);
    }

    public static final TriggerAfter _TriggerAfter(Loc loc) {
        return new TriggerAfter(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public abstract void _switch(SwitchBlock switchBlock);

    public interface MatchBlock<R> {
        R _case(TriggerBefore x);

        R _case(TriggerAfter x);
    }

    public interface SwitchBlock {
        void _case(TriggerBefore x);

        void _case(TriggerAfter x);
    }

    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(TriggerBefore x) {
            return _default(x);
        }

        @Override
        public R _case(TriggerAfter x) {
            return _default(x);
        }

        protected abstract R _default(TriggerWhen x);
    }

    public abstract static class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(TriggerBefore x) {
            _default(x);
        }

        @Override
        public void _case(TriggerAfter x) {
            _default(x);
        }

        protected abstract void _default(TriggerWhen x);
    }

    public static final class TriggerBefore extends TriggerWhen {
        public final Loc loc;

        public TriggerBefore(Loc loc) {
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

    public static final class TriggerAfter extends TriggerWhen {
        public final Loc loc;

        public TriggerAfter(Loc loc) {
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
