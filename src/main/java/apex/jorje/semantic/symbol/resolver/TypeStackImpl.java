/*
 * Tracks the type being processed and its outer type as a stack. push enters a type and pop leaves
 * it; current gives the innermost type and enclosing the outermost.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Queues;

import java.util.Deque;

public class TypeStackImpl<T extends TypeInfo> implements TypeStack<T> {
    private final Deque<T> currentTypes = Queues.newArrayDeque();

    @Override
    public void push(final T typeInfo) {
        // With assertions enabled, the stack never holds more than two types: one outer type and
        // one inner type.
        assert currentTypes.size() < 2 : "Apex only allows one level of inner types.";

        currentTypes.push(typeInfo);
    }

    @Override
    public T pop() {
        return currentTypes.pop();
    }

    @Override
    public T current() {
        assert !currentTypes.isEmpty() : "No type context.";

        // With assertions off, an empty stack yields null here.
        return currentTypes.peek();
    }

    @Override
    public T enclosing() {
        assert !currentTypes.isEmpty() : "No type context.";

        // peekLast returns the first pushed type, so with one entry current and enclosing return
        // the same type.
        return currentTypes.peekLast();
    }

    @Override
    public int size() {
        return currentTypes.size();
    }

    @Override
    public boolean isEmpty() {
        return currentTypes.isEmpty();
    }
}
