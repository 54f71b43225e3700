/*
 * Keeps local variables in a stack of scopes, one hash set per scope, with the innermost scope on
 * top. Lookups walk from the innermost scope outward and match names without regard to case. add
 * rejects any name already visible in an open scope and places the variable in the innermost
 * scope.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.data.ast.Identifier;

import com.google.common.base.Objects;
import com.google.common.collect.Queues;
import com.google.common.collect.Sets;

import java.util.Deque;
import java.util.Set;

public class VariableTableImpl implements VariableTable {
    /**
     * The deque's head is the innermost scope, because push and peek both work at the head.
     */
    private final Deque<Set<VariableInfo>> localVariables = Queues.newArrayDeque();


    public VariableInfo lookup(String name) {
        // ArrayDeque iterates from head to tail, so the innermost match wins. For example, with
        // scopes {x} and then a pushed {y}, lookup("X") checks {y} first and then returns x; null
        // means no scope holds the name.
        for (Set<VariableInfo> localVariables : this.localVariables) {
            for (VariableInfo localVariable : localVariables) {
                if (localVariable.getName().equalsIgnoreCase(name)) {
                    return localVariable;
                }
            }
        }
        return null;
    }


    public VariableInfo lookup(Identifier name) {
        return lookup(name.value);
    }


    public void pushScope() {
        localVariables.push(Sets.<VariableInfo>newHashSet());
    }


    public void popScope() {
        // Popping with no scope open fails with an explicit message.
        if (localVariables.size() == 0) {
            throw new IllegalStateException("Can't pop local variables because you haven't pushed a scope.");
        }
        localVariables.pop();
    }


    public void add(VariableInfo variable) {
        if (variable.isInstance()) {
            throw new IllegalArgumentException("Only local variables are allowed.");
        }

        // The lookup ignores case and spans all open scopes, so adding "Count" while "count" is
        // visible in an outer scope fails below.
        VariableInfo oldVariableInfo = lookup(variable.getName());

        // If we're adding 'this', then we need to make sure we are the bottom of the local variable scope, so that
        // 'this' is always at the 0 offset.
        if (variable.getName().equals("this")) {
            if (localVariables.size() != 1) {
                throw new IllegalStateException("Can't add 'this' because you are not at the lowest scope: " + localVariables.size());
            }

            if (localVariables.peek().size() != 0) {
                throw new IllegalStateException("'this' must always be in the 0 position");
            }
        }

        if (oldVariableInfo != null) {
            throw new IllegalArgumentException("Duplicate variable." + variable.getName());
        }

        if (localVariables.size() == 0) {
            throw new IllegalStateException("Can't add local variable because you haven't pushed a scope.");
        }
        // The variable goes only into the innermost scope, so it is no longer found after the next
        // popScope.
        localVariables.peek().add(variable);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                      .add("localVariables", localVariables)
                      .toString();
    }
}
