/*
 * Defers building a value until the first get and then returns the cached result; a null result is
 * not cached, so the initializer runs again on each get until it returns non-null.
 */
package apex.jorje.semantic.util;

import apex.jorje.semantic.symbol.member.method.MethodTable;

public class LazyInitializer<T> {

    private final Initializer<T> initializer;
    private T value;

    LazyInitializer(Initializer<T> initializer) {
        this.initializer = initializer;
    }

    public T get() {
        if (value == null) {
            value = initializer.init();
        }
        return value;
    }

    public interface Initializer<T> {
        T init();
    }

    public static class MethodTableInitializer extends LazyInitializer<MethodTable> {

        public MethodTableInitializer(Initializer<MethodTable> initializer) {
            super(initializer);
        }
    }
}
