package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.Namespace;

/**
 * The Context represents an anchor to an ast that is associated with type declaration information
 * used for calculating visibility rules.
 */
public interface Context {

    <T> T accept(ContextVisitor<T> visitor);

    /**
     * Visibility checks compare this namespace against the accessing code's namespace.
     */
    Namespace getNamespace();

    Modifiers getModifiers();

    /**
     * One case per context kind, so visitors must handle fields, methods and types.
     */
    interface ContextVisitor<T> {

        T visit(FieldContext field);

        T visit(MethodContext method);

        T visit(TypeContext context);
    }
}
