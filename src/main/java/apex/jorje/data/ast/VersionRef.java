/*
 * Closed sum of version references: StructuredVersion holds numeric major and minor parts, while
 * RequestVersion holds an Identifier instead. The private constructor keeps the two nested classes
 * as the only cases. match returns a value and _switch returns nothing, and both dispatch to the
 * visitor overload for the receiver's own class.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public abstract class VersionRef {
    private VersionRef() {
    }

    /**
     * Takes major and minor as plain ints with no range check, so any values, negatives included,
     * are stored as given.
     */
    public static final StructuredVersion _StructuredVersion(Loc loc, int major, int minor) {
        return new StructuredVersion(loc, major, minor);
    }

    public static final RequestVersion _RequestVersion(Loc loc, Identifier request) {
        return new RequestVersion(loc, request);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public abstract void _switch(SwitchBlock switchBlock);

    public interface MatchBlock<R> {
        R _case(StructuredVersion x);

        R _case(RequestVersion x);
    }

    public interface SwitchBlock {
        void _case(StructuredVersion x);

        void _case(RequestVersion x);
    }

    public static final class StructuredVersion extends VersionRef {
        public final Loc loc;
        public final int major;
        public final int minor;

        public StructuredVersion(Loc loc, int major, int minor) {
            this.loc = loc;
            this.major = major;
            this.minor = minor;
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

    public static final class RequestVersion extends VersionRef {
        public final Loc loc;
        /**
         * This form names the version by an identifier rather than by numbers.
         */
        public final Identifier request;

        public RequestVersion(Loc loc, Identifier request) {
            this.loc = loc;
            this.request = request;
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
