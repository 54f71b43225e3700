/*
 * Runs a visitor over one AST node with a scope holding a single value that starts at a given
 * default, then returns whatever value the visitor left there.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

public class ValueScope<T> extends Scope {
    private T value;

    private ValueScope(T defaultValue) {
        this.value = defaultValue;
    }

    public static <T> T evaluate(AstNode node, AstVisitor<ValueScope<T>> visitor, T defaultValue) {
        ValueScope<T> scope = new ValueScope<>(defaultValue);
        node.traverse(visitor, scope);
        return scope.getValue();
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
