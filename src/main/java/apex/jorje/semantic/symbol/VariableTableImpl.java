/*
 * Keeps local variables as a stack of scopes, one hash set per scope, with the innermost scope at
 * the head of the deque. A scope must be pushed before add is called.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.data.ast.Identifier;

import com.google.common.base.Objects;
import com.google.common.collect.Queues;
import com.google.common.collect.Sets;

import java.util.Deque;
import java.util.Set;

public class VariableTableImpl implements VariableTable {

  private final Deque<Set<VariableInfo>> localVariables = Queues.newArrayDeque();

  @Override
  public VariableInfo lookup(String name) {
    // ArrayDeque iterates from the most recently pushed scope, so the innermost match is found
    // first.
    for (Set<VariableInfo> localVariables : this.localVariables) {
      for (VariableInfo localVariable : localVariables) {
        // Comparison ignores case, so x and X name the same variable and add rejects the second.
        if (localVariable.getName().equalsIgnoreCase(name)) {
          return localVariable;
        }
      }
    }

    return null;
  }

  @Override
  public VariableInfo lookup(Identifier name) {
    return lookup(name.value);
  }

  @Override
  public void pushScope() {
    localVariables.push(Sets.<VariableInfo>newHashSet());
  }

  @Override
  public void popScope() {
    if (localVariables.size() == 0) {
      throw new IllegalStateException(
          "Can't pop local variables because you haven't pushed a scope.");
    }

    localVariables.pop();
  }

  @Override
  public void add(VariableInfo variable) {
    if (variable.isInstance()) {
      throw new IllegalArgumentException("Only local variables are allowed.");
    }

    // Searches every scope, so reusing a name that is visible from an outer scope is rejected
    // instead of shadowing it.
    VariableInfo oldVariableInfo = lookup(variable.getName());

    // Compared case-sensitively, unlike the lookup above.
    if (variable.getName().equals("this")) {

      // Requires exactly one pushed scope that is still empty; after two pushScope calls, adding
      // this fails with size 2.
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

    // Reached after lookup, which returns null when no scope exists, so a variable other than this
    // fails here on an empty stack.
    if (localVariables.size() == 0) {
      throw new IllegalStateException(
          "Can't add local variable because you haven't pushed a scope.");
    }

    localVariables.peek().add(variable);
  }

  @Override
  public String toString() {
    return Objects
        .toStringHelper(this)
        .add("localVariables", localVariables)
        .toString();
  }
}
