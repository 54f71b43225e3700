/*
 * Distinguishes plain assignment from assignment combined with a binary operation. OpEquals wraps
 * a BinaryOp, so the combined operator reuses that type's cases. Both match and _switch dispatch
 * are available.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public abstract class AssignmentOp {
    /**
     * Private, so Equals and OpEquals are the only variants.
     */
    private AssignmentOp() {
    }

    public static final Equals _Equals(Loc loc) {
        return new Equals(loc);
    }

    public static final OpEquals _OpEquals(Loc loc, BinaryOp op) {
        return new OpEquals(loc, op);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public abstract void _switch(SwitchBlock switchBlock);

    public interface MatchBlock<R> {
        R _case(Equals x);

        R _case(OpEquals x);
    }

    public interface SwitchBlock {
        void _case(Equals x);

        void _case(OpEquals x);
    }

    public static final class Equals extends AssignmentOp {
        public final Loc loc;

        public Equals(Loc loc) {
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

    public static final class OpEquals extends AssignmentOp {
        public final Loc loc;
        /**
         * The operation combined with the assignment; its own loc is kept separately from this
         * node's loc.
         */
        public final BinaryOp op;

        public OpEquals(Loc loc, BinaryOp op) {
            this.loc = loc;
            this.op = op;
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
