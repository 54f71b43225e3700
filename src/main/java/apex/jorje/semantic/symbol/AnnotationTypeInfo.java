/*
 * Type info for annotations, which a visitor splits into standard and user-defined kinds.
 */
package apex.jorje.semantic.symbol;

public interface AnnotationTypeInfo extends TypeInfo {
    <T> T accept(Visitor<T> visitor);

    interface Visitor<T> {
        T visit(StandardAnnotationTypeInfo standard);
        T visit(UserAnnotationTypeInfo user);
    }
}
