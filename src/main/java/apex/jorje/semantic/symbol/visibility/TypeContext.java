/*
 * Adapts a type to the visibility Context; unlike the field and method contexts, the namespace
 * comes from the type itself, and accept dispatches to the visitor's type overload.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class TypeContext implements Context {

    private final TypeInfo type;

    public TypeContext(TypeInfo type) {
        this.type = type;
    }

    @Override
    public <T> T accept(ContextVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Namespace getNamespace() {
        return type.getNamespace();
    }

    @Override
    public Modifiers getModifiers() {
        return type.getModifiers();
    }
}
