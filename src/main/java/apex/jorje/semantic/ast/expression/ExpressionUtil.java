/*
 * Static helpers that find or test node kinds by running ValueScope.evaluate with an anonymous
 * visitor that overrides a single visitEnd overload. The scope's value starts at the third
 * argument (null for the getters, false for the predicates) and is replaced each time that
 * overload runs, so the result is whatever the last matching visitEnd stored. The getters turn a
 * missing match into UnexpectedCodePathException, while the predicates simply return false.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;

public class ExpressionUtil {

    /**
     * Private constructor, because the class only offers static helpers.
     */
    private ExpressionUtil() {}

    /**
     * Callers must pass an expression that is known to contain a BooleanExpression, because no
     * match leaves the value null.
     */
    static BooleanExpression getBooleanExpression(Expression expression) {
        BooleanExpression concreteExpression = ValueScope.evaluate(
            expression,
            new AstVisitor<ValueScope<BooleanExpression>>() {
                @Override
                public void visitEnd(BooleanExpression node, ValueScope<BooleanExpression> scope) {
                    scope.setValue(node);
                }
            },
            null
        );
        // Null means visitEnd for the target class never ran, which callers treat as an impossible
        // path rather than a user error.
        if (concreteExpression == null) {
            throw new UnexpectedCodePathException();
        }
        return concreteExpression;
    }

    /**
     * Same pattern as getBooleanExpression, matching BinaryExpression.
     */
    static BinaryExpression getBinaryExpression(Expression expression) {
        BinaryExpression concreteExpression = ValueScope.evaluate(
            expression,
            new AstVisitor<ValueScope<BinaryExpression>>() {
                @Override
                public void visitEnd(BinaryExpression node, ValueScope<BinaryExpression> scope) {
                    scope.setValue(node);
                }
            },
            null
        );
        if (concreteExpression == null) {
            throw new UnexpectedCodePathException();
        }
        return concreteExpression;
    }

    /**
     * Same pattern, matching LiteralExpression.
     */
    static LiteralExpression getLiteralExpression(Expression expression) {
        LiteralExpression concreteExpression = ValueScope.evaluate(
            expression,
            new AstVisitor<ValueScope<LiteralExpression>>() {
                @Override
                public void visitEnd(LiteralExpression node, ValueScope<LiteralExpression> scope) {
                    scope.setValue(node);
                }
            },
            null
        );
        if (concreteExpression == null) {
            throw new UnexpectedCodePathException();
        }
        return concreteExpression;
    }

    /**
     * Same pattern, matching MethodCallExpression; public, unlike the three above.
     */
    public static MethodCallExpression getMethodCallExpression(Expression expression) {
        MethodCallExpression concreteExpression = ValueScope.evaluate(
            expression,
            new AstVisitor<ValueScope<MethodCallExpression>>() {
                @Override
                public void visitEnd(MethodCallExpression node, ValueScope<MethodCallExpression> scope) {
                    scope.setValue(node);
                }
            },
            null
        );
        if (concreteExpression == null) {
            throw new UnexpectedCodePathException();
        }
        return concreteExpression;
    }

    /**
     * Same pattern, matching SoqlExpression.
     */
    public static SoqlExpression getSoqlExpression(Expression expression) {
        SoqlExpression concreteExpression = ValueScope.evaluate(
            expression,
            new AstVisitor<ValueScope<SoqlExpression>>() {
                @Override
                public void visitEnd(SoqlExpression node, ValueScope<SoqlExpression> scope) {
                    scope.setValue(node);
                }
            },
            null
        );
        if (concreteExpression == null) {
            throw new UnexpectedCodePathException();
        }
        return concreteExpression;
    }

    /**
     * Returns true as soon as any SuperVariableExpression reaches visitEnd; later visits never
     * reset the value to false.
     */
    public static boolean isSuperVariableExpression(Expression expression) {
        return ValueScope.evaluate(
            expression,
            new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(SuperVariableExpression node, ValueScope<Boolean> scope) {
                    scope.setValue(true);
                }
            },
            false
        );
    }

    /**
     * Predicate form of getSoqlExpression: false instead of an exception when no SoqlExpression is
     * met.
     */
    public static boolean isSoqlExpression(Expression expression) {
        return ValueScope.evaluate(
            expression,
            new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(SoqlExpression node, ValueScope<Boolean> scope) {
                    scope.setValue(true);
                }
            },
            false
        );
    }

    /**
     * True when a loaded VariableExpression's reference leads, through its dotted expression, to a
     * SoqlExpression.
     */
    public static boolean isSoqlDottedExpression(Expression expression) {
        return ValueScope.evaluate(
            expression,
            new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(VariableExpression node, ValueScope<Boolean> scope) {
                    // Only LOAD references are inspected; any other reference type leaves the
                    // value as it was, which is false unless an earlier visit changed it.
                    if (node.getReferenceType() == ReferenceType.LOAD) {
                        // Starts a fresh evaluation on the inner expression, so it stores the
                        // nested answer whether that is true or false, overwriting an earlier
                        // true.
                        scope.setValue(isSoqlExpression(
                            node.getReferenceExpression()
                                .getDottedExpression()
                                .getExpression()
                        ));
                    }
                }
            },
            false
        );
    }

    public static boolean isArrayStoreExpression(Expression expression) {
        return ValueScope.evaluate(
            expression,
            new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(ArrayStoreExpression node, ValueScope<Boolean> scope) {
                    scope.setValue(true);
                }
            },
            false
        );
    }
}
