/*
 * Mutable flags attached to each expression, all false until callers set them.
 */
package apex.jorje.semantic.ast.expression;

public class ExpressionOptions {
    public boolean isInitialStore;

    public boolean isSpecialAssignment;

    public boolean isListForEachStatement;
}
