/*
 * Stack of type contexts: push, pop, inspect the top, and count entries.
 */
package apex.jorje.semantic.symbol.type;

public interface TypeStack<T extends TypeInfo> {
    void push(T typeInfo);

    T pop();

    T current();

    T penultimate();

    int size();

    boolean isEmpty();
}
