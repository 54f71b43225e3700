/*
 * Holds the code-unit details of the type being analysed and of its enclosing type, if any. push
 * places a type's details on the front of the deque and pop removes them. The current accessors
 * read the most recent entry and the enclosing accessors read the oldest one. Callers must push
 * before asking for a context and pop in reverse order.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Queues;

import java.util.Deque;

public class TypeStack {

    private final Deque<CodeUnitDetails> currentTypes;

    public TypeStack() {
        currentTypes = Queues.newArrayDeque();
    }

    public void push(TypeInfo type) {
        assert type.getCodeUnitDetails() != null;
        // The check runs before the push, so at most two entries can ever be held: an outer type
        // and one inner type.
        assert currentTypes.size() < 2 : "Apex only allows one level of inner types.";
        currentTypes.push(type.getCodeUnitDetails());
    }

    public CodeUnitDetails pop() {
        return currentTypes.pop();
    }

    /**
     * The type responsible for the current context.
     *
     * @return The current type
     */
    public TypeInfo currentType() {
        return currentCodeUnit().getType();
    }

    public CodeUnitDetails currentCodeUnit() {
        assert !currentTypes.isEmpty() : "No type context.";
        return currentTypes.peek();
    }

    /**
     * The top most level context.
     *
     * @return The top most type
     */
    public TypeInfo enclosingType() {
        return enclosingCodeUnit().getType();
    }

    public CodeUnitDetails enclosingCodeUnit() {
        assert !currentTypes.isEmpty() : "No type context.";
        // With one entry, the current and enclosing context are the same type.
        return currentTypes.peekLast();
    }

    public int size() {
        return currentTypes.size();
    }

    public boolean isEmpty() {
        return currentTypes.isEmpty();
    }
}
