/*
 * Represents one annotation argument as either a bare string or a key paired with a value. Only
 * match dispatch is offered, so every consumer returns a result and must handle both cases.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public abstract class AnnotationParameter {
    private AnnotationParameter() {
    }

    public static final AnnotationString _AnnotationString(Loc loc, String value) {
        return new AnnotationString(loc, value);
    }

    /**
     * Key/value form; JadtFactory.annotation builds this one with a StringAnnotationValue and
     * synthetic locations.
     */
    public static final AnnotationKeyValue _AnnotationKeyValue(Loc loc, Identifier key, AnnotationValue value) {
        return new AnnotationKeyValue(loc, key, value);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(AnnotationString x);

        R _case(AnnotationKeyValue x);
    }

    /**
     * Bare-string form: carries just the text and its location, with no key.
     */
    public static final class AnnotationString extends AnnotationParameter {
        public final Loc loc;
        public final String value;

        public AnnotationString(Loc loc, String value) {
            this.loc = loc;
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class AnnotationKeyValue extends AnnotationParameter {
        public final Loc loc;
        public final Identifier key;
        public final AnnotationValue value;

        public AnnotationKeyValue(Loc loc, Identifier key, AnnotationValue value) {
            this.loc = loc;
            this.key = key;
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
