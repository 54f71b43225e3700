package apex.jorje.semantic.ast.expression;

/**
 * How a BooleanExpression is evaluated: a COMPARISON emits one conditional jump, while AND and OR
 * short-circuit over two Boolean operands.
 */
public enum BooleanExpressionType {
    /**
     * Every operator except && and ||, including === and <.
     */
    COMPARISON,
    AND,
    OR,
}
