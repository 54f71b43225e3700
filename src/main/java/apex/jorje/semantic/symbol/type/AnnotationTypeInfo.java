/*
 * Dispatches annotation types to a visitor with separate cases for standard and user-defined
 * kinds.
 */
package apex.jorje.semantic.symbol.type;

public interface AnnotationTypeInfo extends TypeInfo {
    public <T> T accept(Visitor<T> visitor);

    public interface Visitor<T> {
        public T visit(StandardAnnotationTypeInfo stype);

        public T visit(UserAnnotationTypeInfo utype);
    }
}
