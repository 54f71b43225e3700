/*
 * Closed sum of trigger timings, before or after, each with its source location. The private
 * constructor leaves the two nested classes as the only subclasses. match sends the node to the
 * MatchBlock overload for its concrete class, so a caller handles both cases without instanceof.
 */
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

    /**
     * Each subclass passes itself, so the static type of this picks the overload and the matching
     * case runs.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(TriggerBefore x);

        R _case(TriggerAfter x);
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
    }
}
