/*
 * A closed set of annotation argument values: true, false, or a string. Dispatch is through match
 * only. MatchBlockWithDefault lets a visitor override just the cases it cares about and send the
 * rest to _default.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public abstract class AnnotationValue {
    private AnnotationValue() {
    }

    public static final TrueAnnotationValue _TrueAnnotationValue(Loc loc) {
        return new TrueAnnotationValue(loc);
    }

    public static final FalseAnnotationValue _FalseAnnotationValue(Loc loc) {
        return new FalseAnnotationValue(loc);
    }

    public static final StringAnnotationValue _StringAnnotationValue(Loc loc, String value) {
        return new StringAnnotationValue(loc, value);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(TrueAnnotationValue x);

        R _case(FalseAnnotationValue x);

        R _case(StringAnnotationValue x);
    }

    /**
     * Every case forwards to _default. A subclass that overrides only _case(StringAnnotationValue)
     * therefore still gets a result for true and false values from its _default.
     */
    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(TrueAnnotationValue x) {
            return _default(x);
        }

        @Override
        public R _case(FalseAnnotationValue x) {
            return _default(x);
        }

        @Override
        public R _case(StringAnnotationValue x) {
            return _default(x);
        }

        /**
         * Receives the value typed as the base class, which declares no fields; a subclass that
         * needs loc or value must override the matching _case instead.
         */
        protected abstract R _default(AnnotationValue x);
    }

    /**
     * The two boolean cases carry only a location, since the case itself is the value.
     */
    public static final class TrueAnnotationValue extends AnnotationValue {
        public final Loc loc;

        public TrueAnnotationValue(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class FalseAnnotationValue extends AnnotationValue {
        public final Loc loc;

        public FalseAnnotationValue(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class StringAnnotationValue extends AnnotationValue {
        public final Loc loc;
        public final String value;

        public StringAnnotationValue(Loc loc, String value) {
            this.loc = loc;
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
