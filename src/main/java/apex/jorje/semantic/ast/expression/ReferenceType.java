/*
 * Tells ReferenceExpression how its names are used: load, store or method.
 */
package apex.jorje.semantic.ast.expression;

public enum ReferenceType {
    LOAD,
    STORE,
    METHOD;
}
