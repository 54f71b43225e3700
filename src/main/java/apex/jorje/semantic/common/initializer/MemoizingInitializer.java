/*
 * Wraps an Initializer so that the first get call computes the value and every later call returns
 * that cached result. Later calls ignore their input, so the result always reflects the first
 * caller's argument.
 */
package apex.jorje.semantic.common.initializer;

class MemoizingInitializer<T, I> implements Initializer<T, I> {

    private final Initializer<T, I> initializer;
    transient private volatile boolean initialized;
    transient private T value;

    MemoizingInitializer(Initializer<T, I> initializer) {
        this.initializer = initializer;
    }

    public T get(I init) {
        // Double-checked locking: the volatile flag is written after value, so a thread that sees
        // initialized true also sees the stored value without taking the lock. A null result is
        // cached too, since the flag, not the value, marks completion.
        if (!initialized) {
            synchronized(this) {
                if (!initialized) {
                    value = initializer.get(init);
                    initialized = true;
                }
            }
        }
        return value;
    }
}
