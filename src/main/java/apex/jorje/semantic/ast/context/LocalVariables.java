/*
 * Hands out JVM local-variable slot indexes for a method: add always takes the next new index,
 * while get first reuses a slot given back through clear. Freed slots are reused last in, first
 * out.
 */
package apex.jorje.semantic.ast.context;

import com.google.common.collect.Queues;

import java.util.Deque;

public class LocalVariables {

    private final Deque<Integer> freeTemporaryVariables;
    private int position;

    public LocalVariables() {
        this.freeTemporaryVariables = Queues.newArrayDeque();
        this.position = 0;
    }

    public int add() {
        return position++;
    }

    public int get() {
        return freeTemporaryVariables.isEmpty() ? add() : freeTemporaryVariables.pop();
    }

    public void clear(int position) {
        freeTemporaryVariables.push(position);
    }
}
