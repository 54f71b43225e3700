/*
 * Per-context validation callbacks; a context's accept picks the overload for its class.
 */
package apex.jorje.semantic.ast.modifier.rule;

public interface ContextRule {
    void validate(PropertyContext context);

    void validate(MethodContext context);

    void validate(FieldContext context);

    void validate(TypeContext context);
}
