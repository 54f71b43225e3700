/*
 * Static factories for Initializer: memoize wraps another initializer so it runs at most once,
 * while ofInstance returns a fixed value whatever the input.
 */
package apex.jorje.semantic.common.initializer;

public class Initializers {

    private Initializers() {

    }

    public static <T, I> Initializer<T, I> memoize(Initializer<T, I> initializer) {
        return new MemoizingInitializer<>(initializer);
    }

    public static <T, I> Initializer<T, I> ofInstance(T value) {
        return new OfInstanceInitializer<>(value);
    }
}
