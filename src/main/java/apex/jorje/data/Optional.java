/*
 * A two-case optional value for the AST: Some holds a value and None holds nothing. Callers branch
 * with match or _switch instead of testing for null.
 */
package apex.jorje.data;

public abstract class Optional<T> {
    /**
     * Private, so Some and None are the only cases.
     */
    private Optional() {
    }

    public static final <T> Some<T> _Some(T value) {
        return new Some<T>(value);
    }

    public static final <T> None<T> _None() {
        return new None<T>();
    }

    public abstract <R> R match(MatchBlock<T, R> matchBlock);

    public abstract void _switch(SwitchBlock<T> switchBlock);

    public interface MatchBlock<T, R> {
        R _case(Some<T> x);

        R _case(None<T> x);
    }

    public interface SwitchBlock<T> {
        void _case(Some<T> x);

        void _case(None<T> x);
    }

    public static final class Some<T> extends Optional<T> {
        public final T value;

        public Some(T value) {
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<T, R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock<T> switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Neither case overrides equals, so two None instances from separate _None calls compare by
     * identity.
     */
    public static final class None<T> extends Optional<T> {
        public None() {
        }

        @Override
        public <R> R match(MatchBlock<T, R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock<T> switchBlock) {
            switchBlock._case(this);
        }
    }
}
