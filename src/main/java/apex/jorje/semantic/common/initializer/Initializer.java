/*
 * Produces a value of type T from an input of type I, on demand.
 */
package apex.jorje.semantic.common.initializer;

public interface Initializer<T, I> {
    T get(I init);
}
