/*
 * Keeps type contexts in an array deque whose push and pop act at its head, so current peeks at
 * the most recently pushed type.
 */
package apex.jorje.semantic.symbol.type;

import com.google.common.collect.Iterables;
import com.google.common.collect.Queues;

import java.util.Deque;

public class TypeStackImpl<T extends TypeInfo> implements TypeStack<T> {
    private final Deque<T> currentTypes = Queues.newArrayDeque();

    public void push(T typeInfo) {
        currentTypes.push(typeInfo);
    }

    public T pop() {
        return currentTypes.pop();
    }

    public T current() {
        // Throws IllegalStateException on an empty stack, whereas pop on an empty deque throws
        // NoSuchElementException.
        if (currentTypes.isEmpty()) {
            throw new IllegalStateException("No type context.");
        } else {
            return currentTypes.peek();
        }
    }

    @SuppressWarnings("unchecked")
    public T penultimate() {
        // Returns null while fewer than two types are held.
        return currentTypes.size() < 2 ? null : (T)Iterables.get(currentTypes, currentTypes.size() - 1);
    }

    public int size() {
        return currentTypes.size();
    }

    public boolean isEmpty() {
        return currentTypes.isEmpty();
    }
}
