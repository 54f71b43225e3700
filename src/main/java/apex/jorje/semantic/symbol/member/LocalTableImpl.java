/*
 * Keeps local variables as a stack of sets, one per scope, with the innermost scope on top. Lookup
 * walks from the innermost scope outward and compares names ignoring case. add rejects any name
 * already visible in an open scope, so an inner scope cannot reuse an outer name. A scope must be
 * pushed before adding, and this may only be added as the first variable of the outermost scope.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.data.ast.Identifier;

import com.google.common.base.Objects;
import com.google.common.collect.Queues;
import com.google.common.collect.Sets;

import java.util.Deque;
import java.util.Set;

public class LocalTableImpl implements LocalTable {
    private final Deque<Set<LocalInfo>> localVariables = Queues.newArrayDeque();

    @Override
    public LocalInfo lookup(String name) {
        // ArrayDeque iteration starts at the head, where push inserts, so inner scopes are
        // searched first; the method returns null when no scope holds the name.
        for (Set<LocalInfo> localVariables : this.localVariables) {
            for (LocalInfo localVariable : localVariables) {
                if (localVariable.getName().equalsIgnoreCase(name)) {
                    return localVariable;
                }
            }
        }
        return null;
    }

    @Override
    public LocalInfo lookup(Identifier name) {
        return lookup(name.value);
    }

    @Override
    public void pushScope() {
        this.localVariables.push(Sets.<LocalInfo>newHashSet());
    }

    @Override
    public void popScope() {
        if (this.localVariables.size() == 0) {
            throw new IllegalStateException("Can't pop local variables because you haven't pushed a scope.");
        }
        this.localVariables.pop();
    }

    @Override
    public int scopesSize() {
        return this.localVariables.size();
    }

    @Override
    public void add(LocalInfo variable) {
        if (variable.isInstance()) {
            throw new IllegalArgumentException("Only local variables are allowed.");
        }
        LocalInfo oldLocalInfo = lookup(variable.getName());
        // this must be the first variable of the only open scope, matching the slot 0 it receives
        // in LocalInfo.getPosition.
        if (variable.getName().equals("this")) {
            if (this.localVariables.size() != 1) {
                throw new IllegalStateException("Can't add 'this' because you are not at the lowest scope: " + this.localVariables.size());
            }
            if (this.localVariables.peek().size() != 0) {
                throw new IllegalStateException("'this' must always be in the 0 position");
            }
        }
        // Names clash regardless of case, so adding Count while count is visible in any enclosing
        // scope throws.
        if (oldLocalInfo != null) {
            throw new IllegalArgumentException("Duplicate variable." + variable.getName());
        }
        // With no scope pushed, lookup finds nothing, so the missing scope is reported here rather
        // than as a duplicate.
        if (this.localVariables.size() == 0) {
            throw new IllegalStateException("Can't add local variable because you haven't pushed a scope.");
        }
        this.localVariables.peek().add(variable);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("localVariables", localVariables)
                .toString();
    }
}
