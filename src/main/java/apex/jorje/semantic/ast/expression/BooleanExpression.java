package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * Node for the comparison operators and for && and ||. Its type is always Boolean. A comparison
 * converts both operands to their common type and emits through ComparisonFactory; && and || are
 * emitted with short-circuit jumps.
 */
public class BooleanExpression extends Expression {

    private final Loc loc;
    private final Expression left;
    private final BooleanOp op;
    private final Expression right;
    private final BooleanExpressionType booleanExpressionType;

    /**
     * The operand type a comparison is made in, set by validate.
     */
    private TypeInfo comparisonType;
    /**
     * Null until emit runs. Each emit replaces it with a new label.
     */
    private Label falseLabel;

    public BooleanExpression(Expr.BooleanExpr expr) {
        this.loc = Location.from(expr);
        this.left = AstNodeFactory.create(expr.left);
        this.op = expr.op;
        this.right = AstNodeFactory.create(expr.right);
        // Only && and || short-circuit. Every other operator is treated as a comparison.
        this.booleanExpressionType = op.match(new BooleanOp.MatchBlockWithDefault<BooleanExpressionType>() {
            @Override
            public BooleanExpressionType _case(BooleanOp.AndAnd x) {
                return BooleanExpressionType.AND;
            }

            @Override
            public BooleanExpressionType _case(BooleanOp.OrOr x) {
                return BooleanExpressionType.OR;
            }

            @Override
            protected BooleanExpressionType _default(BooleanOp x) {
                return BooleanExpressionType.COMPARISON;
            }
        });
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            left.traverse(visitor, scope);
            right.traverse(visitor, scope);
        }
        // Runs even when visit declines the children.
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Both operands are validated first, because the checks below need their types.
        left.validate(symbols, scope);
        right.validate(symbols, scope);

        // An invalid operand leaves its own type unusable. This node is then marked invalid with
        // no message of its own, and no type is set.
        if (scope.isInvalid(left, right)) {
            scope.markInvalid(this);
            return;
        }

        if (booleanExpressionType == BooleanExpressionType.COMPARISON) {
            validateComparison(symbols, scope);
        } else {
            // Each operand of && and || must be Boolean; both are checked so both are reported.
            for (Expression operand : new Expression[]{left, right}) {
                if (!Distance.get().canAssign(symbols, operand.getType(), TypeInfos.BOOLEAN)) {
                    scope.markInvalid(this, I18nSupport.getLabel("invalid.condition.type", operand.getType()));
                }
            }
        }
        // Set even when a check above marked this node invalid, so enclosing expressions still see
        // Boolean.
        setType(TypeInfos.BOOLEAN);
    }

    /**
     * Both operands are compared in their common type, e.g. Integer and Long as Long, String and
     * Id as Id. Ordering operators need a type that has an order, and === and !== need reference
     * types, since they compare identity.
     */
    private void validateComparison(SymbolResolver symbols, ValidationScope scope) {
        comparisonType = Distance.get().getCommonType(symbols, left.getType(), right.getType());
        // Null means the two operand types have no common type.
        if (comparisonType == null) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.comparison.types", left.getType(), right.getType()));
            return;
        }

        // Read from the operand types, because comparisonType may be replaced by Object below.
        final boolean comparesNull = left.getType().getBasicType() == BasicType.NULL
            || right.getType().getBasicType() == BasicType.NULL;

        // Each case says whether the operator is legal for comparisonType. _default covers the
        // remaining operators, the plain equalities.
        boolean allowed = op.match(new BooleanOp.MatchBlockWithDefault<Boolean>() {
            @Override
            public Boolean _case(BooleanOp.LessThan x) {
                return comparisonType.getBasicType().allowsInequality();
            }

            @Override
            public Boolean _case(BooleanOp.GreaterThan x) {
                return comparisonType.getBasicType().allowsInequality();
            }

            @Override
            public Boolean _case(BooleanOp.LessThanEqual x) {
                return comparisonType.getBasicType().allowsInequality();
            }

            @Override
            public Boolean _case(BooleanOp.GreaterThanEqual x) {
                return comparisonType.getBasicType().allowsInequality();
            }

            @Override
            public Boolean _case(BooleanOp.TripleEqual x) {
                return equality(true);
            }

            @Override
            public Boolean _case(BooleanOp.NotTripleEqual x) {
                return equality(true);
            }

            @Override
            protected Boolean _default(BooleanOp x) {
                return equality(false);
            }

            private Boolean equality(boolean identity) {
                // Equality with the null literal compares as objects, so neither operand is
                // unboxed.
                if (comparesNull) {
                    comparisonType = TypeInfos.OBJECT;
                }
                // Plain equality is always allowed. === and !== also need a reference type, e.g.
                // Object after a comparison with null.
                return !identity || comparisonType.getBasicType().isReference();
            }
        });

        if (!allowed) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.comparison.operator.type", comparisonType));
        }
    }

    /**
     * Leaves a boxed Boolean on the stack: the operands jump to the false label or fall through to
     * the true value.
     */
    @Override
    public void emit(Emitter emitter) {
        Label exit = new Label();

        // A comparison creates falseLabel itself and falls through when true.
        if (booleanExpressionType == BooleanExpressionType.COMPARISON) {
            emitComparison(emitter);
        } else {
            // A false left operand of && skips the right one, and so does a true left operand of
            // ||.
            Label trueLabel = new Label();
            falseLabel = new Label();
            emitBoolean(emitter, left);
            if (booleanExpressionType == BooleanExpressionType.AND) {
                // IFEQ jumps when the unboxed value is 0, that is, when the left operand is false.
                emitter.emitJump(loc, Opcodes.IFEQ, falseLabel);
            } else {
                // IFNE sends a true left operand straight to the true value.
                emitter.emitJump(loc, Opcodes.IFNE, trueLabel);
            }
            emitBoolean(emitter, right);
            // Past the short-circuit, the right operand alone decides the result for both && and
            // ||.
            emitter.emitJump(loc, Opcodes.IFEQ, falseLabel);
            emitter.emit(trueLabel);
        }

        // Both paths push a primitive boolean, so the one box at exit serves both.
        emitter.push(loc, true);
        emitter.emitJump(loc, Opcodes.GOTO, exit);
        emitter.emit(falseLabel);
        emitter.push(loc, false);
        emitter.emit(exit);
        emitter.box(TypeInfos.BOOLEAN);
    }

    /**
     * Emits both operands in the comparison type and a jump to a new false label, taken when the
     * comparison is false; a true comparison falls through.
     */
    public void emitComparison(Emitter emitter) {
        // comparisonType must have been set by validate. The factory picks the code for this type
        // and operator.
        Comparison comparison = ComparisonFactory.get(comparisonType, op);
        emitOperand(emitter, comparison, left);
        emitOperand(emitter, comparison, right);

        falseLabel = new Label();
        comparison.emitComparison(loc, emitter, falseLabel);
    }

    private void emitOperand(Emitter emitter, Comparison comparison, Expression operand) {
        operand.emit(emitter);
        // Converts before unboxing, e.g. an Integer compared with a Long is widened to Long and
        // then unboxed.
        TypeConversion.emit(loc, emitter, operand.getType(), comparisonType);
        comparison.emitUnbox(emitter, comparisonType);
    }

    private void emitBoolean(Emitter emitter, Expression operand) {
        operand.emit(emitter);
        TypeConversion.emit(loc, emitter, operand.getType(), TypeInfos.BOOLEAN);
        // IFEQ and IFNE test a primitive int, so the Boolean must be unboxed first.
        emitter.unbox(TypeInfos.BOOLEAN);
    }

    public BooleanExpressionType getBooleanExpressionType() {
        return booleanExpressionType;
    }

    /**
     * The label the emitted code jumps to when this expression is false; set by emit.
     */
    public Label getFalseLabel() {
        return falseLabel;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public BooleanOp getOp() {
        return op;
    }
}
