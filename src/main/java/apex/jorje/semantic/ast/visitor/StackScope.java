/*
 * Keeps a last-in-first-out stack of values next to Scope's node hooks; evaluate traverses a tree
 * with a fresh scope and returns the value left on top.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

import java.util.Stack;

/**
 * Implements a stack (Last In, First Out data structure) style scope.
 */
public class StackScope<T> extends Scope {
    final private Stack<T> stack = new Stack<>();

    public static <T> T evaluate(AstNode node, AstVisitor<StackScope<T>> visitor) {
        StackScope<T> scope = new StackScope<T>();
        node.traverse(visitor, scope);
        // Throws EmptyStackException if the visitor pushed nothing.
        return scope.pop();
    }

    Stack<T> getStack() {
        return stack;
    }

    public T pop() {
        return stack.pop();
    }

    public void push(T value) {
        stack.push(value);
    }

    public static class StringStackScope extends StackScope<String> {
        public String asString() {
            // Unlike pop, this reads the top without removing it, and it gives an empty string
            // when the stack is empty.
            return getStack().empty() ? "" : getStack().peek();
        }
    }
}
