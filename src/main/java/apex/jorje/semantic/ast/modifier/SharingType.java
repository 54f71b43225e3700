/*
 * Sharing mode of a type: declared with, declared without, or inherited.
 */
package apex.jorje.semantic.ast.modifier;

public enum SharingType {
    WITH,
    WITHOUT,
    INHERIT
}
