/*
 * An Initializer that hands back the value given at construction and ignores the input passed to
 * get.
 */
package apex.jorje.semantic.common.initializer;

class OfInstanceInitializer<T, I> implements Initializer<T, I> {
    private final T value;

    OfInstanceInitializer(T value) {
        this.value = value;
    }

    public T get(I type) {
        return value;
    }
}
