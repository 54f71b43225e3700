/*
 * Factory methods for LazyInitializer, whose constructor is package-private: a fixed value, a
 * caller-supplied initializer, or a list made on first use.
 */
package apex.jorje.semantic.util;

import com.google.common.collect.Lists;

import java.util.List;

public class LazyInitializerFactory {

    public static <T> LazyInitializer<T> noop(final T empty) {
        return create(new LazyInitializer.Initializer<T>() {
                @Override
            public T init() {
                return empty;
            }
        });
    }

    public static <T> LazyInitializer<T> create(LazyInitializer.Initializer<T> initializer) {
        return new LazyInitializer<>(initializer);
    }

    public static <T> LazyInitializer<List<T>> createLazyList() {
        return create(new LazyInitializer.Initializer<List<T>>() {
            @Override
            public List<T> init() {
                // The ArrayList is created on the first get, and the same mutable list is returned
                // afterwards.
                return Lists.newArrayList();
            }
        });
    }
}
