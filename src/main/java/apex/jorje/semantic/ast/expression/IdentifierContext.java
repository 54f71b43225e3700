/*
 * Lookup contexts for identifiers; JavaMethodCallExpression passes STATIC when resolving its
 * method.
 */
package apex.jorje.semantic.ast.expression;

public enum IdentifierContext {
    NONE,
    STATIC,
    OBJECT,
}
