/*
 * Adapts a method to the visibility Context: its namespace is that of the method's defining type,
 * its modifiers are the method's own, and accept dispatches to the visitor's method overload.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

public class MethodContext implements Context {

    private final MethodInfo method;

    public MethodContext(MethodInfo method) {
        this.method = method;
    }

    @Override
    public <T> T accept(ContextVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Namespace getNamespace() {
        return method.getDefiningType().getNamespace();
    }

    @Override
    public Modifiers getModifiers() {
        return method.getModifiers();
    }
}
