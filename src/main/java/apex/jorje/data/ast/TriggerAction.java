/*
 * Closed set of four trigger actions: insert, update, delete and undelete, each a final nested
 * class holding only its source location. Consumers read a value through match with a MatchBlock
 * that must handle all four cases. Unlike the operator types, there is no SwitchBlock or
 * default-forwarding helper, so every visitor implements every case.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public abstract class TriggerAction {
    /**
     * Private, so only the four nested classes can extend TriggerAction, keeping MatchBlock
     * exhaustive.
     */
    private TriggerAction() {
    }

    public static final TriggerInsert _TriggerInsert(Loc loc) {
        return new TriggerInsert(loc);
    }

    public static final TriggerUpdate _TriggerUpdate(Loc loc) {
        return new TriggerUpdate(loc);
    }

    public static final TriggerDelete _TriggerDelete(Loc loc) {
        return new TriggerDelete(loc);
    }

    public static final TriggerUndelete _TriggerUndelete(Loc loc) {
        return new TriggerUndelete(loc);
    }

    /**
     * Each variant calls the _case overload for its own type and returns that result.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(TriggerInsert x);

        R _case(TriggerUpdate x);

        R _case(TriggerDelete x);

        R _case(TriggerUndelete x);
    }

    /**
     * The variants carry no data beyond a location, so the class itself is what identifies the
     * action.
     */
    public static final class TriggerInsert extends TriggerAction {
        public final Loc loc;

        public TriggerInsert(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TriggerUpdate extends TriggerAction {
        public final Loc loc;

        public TriggerUpdate(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TriggerDelete extends TriggerAction {
        public final Loc loc;

        public TriggerDelete(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TriggerUndelete extends TriggerAction {
        public final Loc loc;

        public TriggerUndelete(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
