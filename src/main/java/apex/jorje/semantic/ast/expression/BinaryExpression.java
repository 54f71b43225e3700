/*
 * Types and compiles a two-operand arithmetic, shift or bitwise expression in the Apex semantic
 * tree. validate checks both operands, then computes a result type from their types and the
 * operator; emit later switches on that stored type to produce JVM bytecode through an Emitter. So
 * emit relies on validate having run and called setType. Some rules depend on the compiled
 * version: void operands are rejected from V174, Integer shifted by Long widens to Long before
 * V160, and Double add, subtract and multiply for V158 to V168 go through Decimal methods. Chains
 * of string additions are flattened so one StringConcatenation handles every piece.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.DateMethods;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.TimeMethods;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.ast.BinaryOpPrinter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Queues;

import java.util.Deque;
import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class BinaryExpression extends Expression {

    /**
     * Source location attached to every instruction and validation error this node produces.
     */
    private final Loc loc;
    /**
     * Operand nodes are kept as given; foldStringExpressions also reads the left and right fields
     * of nested BinaryExpression operands directly.
     */
    private final Expression left;
    private final BinaryOp op;
    private final Expression right;

    /**
     * Builds both operand nodes from the parse tree through AstNodeFactory, left before right, and
     * takes the location from the parse node.
     */
    public BinaryExpression(Expr.BinaryExpr expr) {
        this(Location.from(expr), AstNodeFactory.create(expr.left), expr.op, AstNodeFactory.create(expr.right));
    }

    public BinaryExpression(Loc loc, Expression left, BinaryOp op, Expression right) {
        this.loc = loc;
        this.left = left;
        this.op = op;
        this.right = right;
    }

    /**
     * Operands are visited only when visitor.visit returns true, but visitEnd for this node always
     * runs, after any operand traversal.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            left.traverse(visitor, scope);
            right.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(final SymbolResolver symbols, final ValidationScope scope) {
        // Both operands are validated first, so their types are set before any calculate*Type
        // method reads left.getType() and right.getType().
        left.validate(symbols, scope);
        right.validate(symbols, scope);

        // If either operand failed, this node is marked invalid and setType is never called, so
        // emit must not be reached for it.
        if (scope.isInvalid(left, right)) {
            scope.markInvalid(this);
            return;
        }

        // The four arithmetic operators share calculateArithmeticType, the three shifts share
        // calculateShiftType and the three bitwise operators share calculateBitwiseType; any of
        // them may return the unresolved type after marking this node invalid.
        TypeInfo type = op.match(new BinaryOp.MatchBlock<TypeInfo>() {
            public TypeInfo _case(BinaryOp.Addition x) {
                return calculateArithmeticType(symbols, scope);
            }

            public TypeInfo _case(BinaryOp.Subtraction x) {
                return calculateArithmeticType(symbols, scope);
            }

            public TypeInfo _case(BinaryOp.Multiplication x) {
                return calculateArithmeticType(symbols, scope);
            }

            public TypeInfo _case(BinaryOp.Division x) {
                return calculateArithmeticType(symbols, scope);
            }

            public TypeInfo _case(BinaryOp.LeftShift x) {
                return calculateShiftType(scope, symbols);
            }

            public TypeInfo _case(BinaryOp.SignedRightShift x) {
                return calculateShiftType(scope, symbols);
            }

            public TypeInfo _case(BinaryOp.UnsignedRightShift x) {
                return calculateShiftType(scope, symbols);
            }

            public TypeInfo _case(BinaryOp.BitwiseXor x) {
                return calculateBitwiseType(scope);
            }

            public TypeInfo _case(BinaryOp.BitwiseAnd x) {
                return calculateBitwiseType(scope);
            }

            public TypeInfo _case(BinaryOp.BitwiseOr x) {
                return calculateBitwiseType(scope);
            }
        });

        setType(type);
    }

    @Override
    public void emit(final Emitter emitter) {
        // Each operator picks its opcode from the result type computed in validate; for valid
        // operands shifts only produce INTEGER or LONG and bitwise operators INTEGER, LONG or
        // BOOLEAN, and any other type reaches UnexpectedCodePathException.
        op._switch(new BinaryOp.SwitchBlock() {
            public void _case(BinaryOp.Addition x) {
                addition(emitter);
            }

            public void _case(BinaryOp.Subtraction x) {
                subtraction(emitter);
            }

            public void _case(BinaryOp.Multiplication x) {
                multiplication(emitter);
            }

            public void _case(BinaryOp.Division x) {
                division(emitter);
            }

            public void _case(BinaryOp.LeftShift x) {
                switch (getType().getBasicType()) {
                    case INTEGER:
                        shift(emitter, Opcodes.ISHL);
                        break;
                    case LONG:
                        shift(emitter, Opcodes.LSHL);
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }
            }

            public void _case(BinaryOp.SignedRightShift x) {
                switch (getType().getBasicType()) {
                    case INTEGER:
                        shift(emitter, Opcodes.ISHR);
                        break;
                    case LONG:
                        shift(emitter, Opcodes.LSHR);
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }
            }

            public void _case(BinaryOp.UnsignedRightShift x) {
                switch (getType().getBasicType()) {
                    case INTEGER:
                        shift(emitter, Opcodes.IUSHR);
                        break;
                    case LONG:
                        shift(emitter, Opcodes.LUSHR);
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }
            }

            public void _case(BinaryOp.BitwiseXor x) {
                switch (getType().getBasicType()) {
                    case INTEGER:
                    // A JVM boolean is an int on the operand stack, so boolean xor, and and or
                    // reuse the integer opcodes.
                    case BOOLEAN:
                        emitArithmetic(emitter, Opcodes.IXOR);
                        break;
                    case LONG:
                        emitArithmetic(emitter, Opcodes.LXOR);
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }
            }

            public void _case(BinaryOp.BitwiseAnd x) {
                switch (getType().getBasicType()) {
                    case INTEGER:
                    case BOOLEAN:
                        emitArithmetic(emitter, Opcodes.IAND);
                        break;
                    case LONG:
                        emitArithmetic(emitter, Opcodes.LAND);
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }
            }

            public void _case(BinaryOp.BitwiseOr x) {
                switch (getType().getBasicType()) {
                    case INTEGER:
                    case BOOLEAN:
                        emitArithmetic(emitter, Opcodes.IOR);
                        break;
                    case LONG:
                        emitArithmetic(emitter, Opcodes.LOR);
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }
            }
        });
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * INTEGER and LONG use a primitive add, STRING flattens the chain into one concatenation, the
     * three temporal types shift by an amount, DECIMAL calls a method, and DOUBLE goes through
     * Decimal arithmetic only in the V158 to V168 range.
     */
    private void addition(Emitter emitter) {
        switch (getType().getBasicType()) {
            case INTEGER:
                emitArithmetic(emitter, Opcodes.IADD);
                break;
            case LONG:
                emitArithmetic(emitter, Opcodes.LADD);
                break;
            case STRING:
                new StringConcatenation(emitter).emit(foldStringExpressions());
                break;
            case TIME:
            case DATE:
            case DATE_TIME:
                addTime(emitter, false);
                break;
            case DECIMAL:
                emitDecimalArithmetic(emitter, DecimalMethods.add());
                break;
            case DOUBLE:
                if (VersionUtil.get(emitter).isBetween(Version.V158, Version.V168)) {
                    emit158To168DoubleArithmetic(emitter, DecimalMethods.add());
                } else {
                    emitArithmetic(emitter, Opcodes.DADD);
                }
                break;
            default:
                throw new UnexpectedCodePathException();
        }
    }

    /**
     * Pushes the temporal left operand unchanged and converts the right operand to the unit the
     * add method takes: INTEGER milliseconds for TIME, INTEGER days for DATE, DOUBLE days for
     * DATE_TIME. Subtraction passes negate so that, for example, date - 3 becomes addDays(-3).
     */
    private void addTime(Emitter emitter, boolean negate) {
        left.emit(emitter);
        right.emit(emitter);

        switch (getType().getBasicType()) {
            case TIME: {
                TypeConversion.emit(loc, emitter, right.getType(), TypeInfos.INTEGER);
                // The converted amount stays boxed on the stack, so negating it means unboxing,
                // negating and boxing it again before the add call.
                if (negate) {
                    emitter.unbox(TypeInfos.INTEGER);
                    emitter.emit(loc, Opcodes.INEG);
                    emitter.box(TypeInfos.INTEGER);
                }
                emitter.emit(loc, TimeMethods.addMilliseconds());
                break;
            }
            case DATE: {
                TypeConversion.emit(loc, emitter, right.getType(), TypeInfos.INTEGER);
                if (negate) {
                    emitter.unbox(TypeInfos.INTEGER);
                    emitter.emit(loc, Opcodes.INEG);
                    emitter.box(TypeInfos.INTEGER);
                }
                emitter.emit(loc, DateMethods.addDays());
                break;
            }
            case DATE_TIME: {
                TypeConversion.emit(loc, emitter, right.getType(), TypeInfos.DOUBLE);
                if (negate) {
                    emitter.unbox(TypeInfos.DOUBLE);
                    emitter.emit(loc, Opcodes.DNEG);
                    emitter.box(TypeInfos.DOUBLE);
                }
                emitter.emit(loc, DateTimeMethods.addDays());
                break;
            }
            default:
                throw new UnexpectedCodePathException();
        }
    }

    /**
     * Mirrors addition, except that STRING is not accepted and temporal values shift by the
     * negated amount.
     */
    private void subtraction(Emitter emitter) {
        switch (getType().getBasicType()) {
            case INTEGER:
                emitArithmetic(emitter, Opcodes.ISUB);
                break;
            case LONG:
                emitArithmetic(emitter, Opcodes.LSUB);
                break;
            case TIME:
            case DATE:
            case DATE_TIME:
                addTime(emitter, true);
                break;
            case DECIMAL:
                emitDecimalArithmetic(emitter, DecimalMethods.subtract());
                break;
            case DOUBLE:
                if (VersionUtil.get(emitter).isBetween(Version.V158, Version.V168)) {
                    emit158To168DoubleArithmetic(emitter, DecimalMethods.subtract());
                } else {
                    emitArithmetic(emitter, Opcodes.DSUB);
                }
                break;
            default:
                throw new UnexpectedCodePathException();
        }
    }

    /**
     * Only numeric result types are handled; temporal and string multiplication reach
     * UnexpectedCodePathException.
     */
    private void multiplication(Emitter emitter) {
        switch (getType().getBasicType()) {
            case INTEGER:
                emitArithmetic(emitter, Opcodes.IMUL);
                break;
            case LONG:
                emitArithmetic(emitter, Opcodes.LMUL);
                break;
            case DECIMAL:
                emitDecimalArithmetic(emitter, DecimalMethods.multiply());
                break;
            case DOUBLE:
                if (VersionUtil.get(emitter).isBetween(Version.V158, Version.V168)) {
                    emit158To168DoubleArithmetic(emitter, DecimalMethods.multiply());
                } else {
                    emitArithmetic(emitter, Opcodes.DMUL);
                }
                break;
            default:
                throw new UnexpectedCodePathException();
        }
    }

    /**
     * INTEGER, LONG and DOUBLE division test the divisor before dividing; DECIMAL is passed
     * straight to DecimalMethods.divide with no check here, and Double division never takes the
     * V158 to V168 Decimal path.
     */
    private void division(Emitter emitter) {
        switch (getType().getBasicType()) {
            case INTEGER: {
                unboxBothSides(emitter);
                // After unboxBothSides the stack holds left then right; DUP copies the int divisor
                // so IFNE can test and consume the copy.
                emitter.emit(loc, Opcodes.DUP);
                emitThrowDivideByZeroException(emitter, Opcodes.IDIV);
                break;
            }
            case LONG: {
                unboxBothSides(emitter);
                // A long divisor is copied with DUP2 and compared to 0L with LCMP, which leaves 0
                // exactly when the divisor is zero, giving IFNE the int it needs.
                emitter.emit(loc, Opcodes.DUP2);
                emitter.emit(loc, Opcodes.LCONST_0);
                emitter.emit(loc, Opcodes.LCMP);
                emitThrowDivideByZeroException(emitter, Opcodes.LDIV);
                break;
            }
            case DECIMAL:
                emitDecimalArithmetic(emitter, DecimalMethods.divide());
                break;
            case DOUBLE: {
                unboxBothSides(emitter);
                // DCMPL leaves 0 only for a divisor equal to 0.0; a NaN divisor yields -1, so it
                // skips the throw and divides.
                emitter.emit(loc, Opcodes.DUP2);
                emitter.emit(loc, Opcodes.DCONST_0);
                emitter.emit(loc, Opcodes.DCMPL);
                emitThrowDivideByZeroException(emitter, Opcodes.DDIV);
                break;
            }
            default:
                throw new UnexpectedCodePathException();
        }
    }

    /**
     * Converts each operand to the result type and unboxes it, so both primitives match the
     * opcode; for Integer + Long the result is LONG, and the Integer side is converted to Long and
     * then unboxed to long. Left is pushed first, which keeps subtraction and division in source
     * order.
     */
    private void unboxBothSides(Emitter emitter) {
        left.emit(emitter);
        TypeConversion.emit(loc, emitter, left.getType(), getType());
        emitter.unbox(getType());

        right.emit(emitter);
        TypeConversion.emit(loc, emitter, right.getType(), getType());
        emitter.unbox(getType());
    }

    /**
     * Expects left, right and an int test value on the stack; the test is consumed by the jump,
     * and the throw call runs only when that test is zero.
     */
    private void emitThrowDivideByZeroException(Emitter emitter, int operation) {
        Label branch = new Label();
        // skip the throw when the divisor check on the stack is non-zero
        emitter.emitJump(loc, Opcodes.IFNE, branch);

        emitter.emit(loc, SystemMethods.throwDivideByZeroException());

        // Both paths meet here with left and right still on the stack, so the divide opcode runs
        // and its primitive result is boxed back to the result type.
        emitter.emit(branch);
        emitter.emit(loc, operation);
        emitter.box(getType());
    }

    /**
     * The left operand is converted to the result type, but the shift count is always converted to
     * INTEGER, because JVM shift opcodes, the long ones included, take an int count. Before V160,
     * Integer << Long has result type LONG, so the left side is widened here.
     */
    private void shift(Emitter emitter, int operation) {
        left.emit(emitter);
        TypeConversion.emit(loc, emitter, left.getType(), getType());
        emitter.unbox(getType());

        right.emit(emitter);
        TypeConversion.emit(loc, emitter, right.getType(), TypeInfos.INTEGER);
        emitter.unbox(TypeInfos.INTEGER);

        emitter.emit(loc, operation);
        emitter.box(getType());
    }

    /**
     * Decimal values stay as objects: both operands are converted to the result type but not
     * unboxed, and the operation is a method call on them.
     */
    private void emitDecimalArithmetic(Emitter emitter, AsmMethod operation) {
        left.emit(emitter);
        TypeConversion.emit(loc, emitter, left.getType(), getType());

        right.emit(emitter);
        TypeConversion.emit(loc, emitter, right.getType(), getType());

        emitter.emit(loc, operation);
    }

    /**
     * Used only for Double add, subtract and multiply in the V158 to V168 range: each double
     * operand becomes a decimal through valueOfDouble, the decimal method combines them, and
     * doubleValue turns the result back into a double.
     */
    private void emit158To168DoubleArithmetic(Emitter emitter, AsmMethod operation) {
        left.emit(emitter);
        TypeConversion.emit(loc, emitter, left.getType(), getType());
        emitter.emit(loc, DecimalMethods.valueOfDouble());

        right.emit(emitter);
        TypeConversion.emit(loc, emitter, right.getType(), getType());
        emitter.emit(loc, DecimalMethods.valueOfDouble());

        emitter.emit(loc, operation);

        emitter.emit(loc, DecimalMethods.doubleValue());
    }

    /**
     * The shared primitive path: unbox both sides to the result type, apply one opcode, box the
     * result.
     */
    private void emitArithmetic(Emitter emitter, int operation) {
        unboxBothSides(emitter);
        emitter.emit(loc, operation);
        emitter.box(getType());
    }

    /**
     * The order of checks fixes precedence: the void check, then string, then a temporal left
     * operand, then numeric widening. Among numbers the widest type wins in the order DECIMAL,
     * DOUBLE, LONG, INTEGER, so Integer * Double gives DOUBLE and Long + Decimal gives DECIMAL.
     */
    private TypeInfo calculateArithmeticType(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo leftType = left.getType();
        TypeInfo rightType = right.getType();

        // The void operand check only applies when the compiled version is V174 or later; earlier
        // versions fall through to the later checks.
        if ((leftType.equals(TypeInfos.VOID) || rightType.equals(TypeInfos.VOID))
            && Version.V174.isLessThanOrEqual(VersionUtil.get(symbols))) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.void.arithmetic.expression"));
            return UnresolvedTypeInfoFactory.get();
        }

        // A string on either side allows only addition, so 'a' + 1 is STRING, while 'a' - 1 marks
        // the node invalid and returns the unresolved type.
        if (leftType.equals(TypeInfos.STRING) || rightType.equals(TypeInfos.STRING)) {
            return op.match(new BinaryOp.MatchBlockWithDefault<TypeInfo>() {
                @Override
                public TypeInfo _case(BinaryOp.Addition x) {
                    return TypeInfos.STRING;
                }

                @Override
                protected TypeInfo _default(BinaryOp x) {
                    scope.markInvalid(BinaryExpression.this, I18nSupport.getLabel("invalid.numeric.arguments.expression"));

                    return UnresolvedTypeInfoFactory.get();
                }
            });
        }

        // Only the left operand is tested for a temporal type. Operators other than + and - mark
        // the node invalid, yet the code still goes on to check the right operand and return the
        // temporal type.
        if (leftType.equals(TypeInfos.DATE) || leftType.equals(TypeInfos.DATE_TIME) || leftType.equals(TypeInfos.TIME)) {
            op._switch(new BinaryOp.SwitchBlockWithDefault() {
                public void _case(BinaryOp.Addition x) {
                }

                public void _case(BinaryOp.Subtraction x) {
                }

                @Override
                protected void _default(BinaryOp x) {
                    scope.markInvalid(BinaryExpression.this, I18nSupport.getLabel("invalid.numeric.arguments.expression"));
                }
            });

            switch (leftType.getBasicType()) {
                case TIME:
                    // TIME and DATE accept an INTEGER or LONG amount; addTime later converts it to
                    // INTEGER.
                    if (!right.getType().equals(TypeInfos.INTEGER) && !right.getType().equals(TypeInfos.LONG)) {
                        scope.markInvalid(this, I18nSupport.getLabel("invalid.time.operand.expression"));
                    }

                    return TypeInfos.TIME;
                case DATE:
                    if (!right.getType().equals(TypeInfos.INTEGER) && !right.getType().equals(TypeInfos.LONG)) {
                        scope.markInvalid(this, I18nSupport.getLabel("invalid.date.operand.expression"));
                    }

                    return TypeInfos.DATE;
                case DATE_TIME:
                    // DATE_TIME also accepts fractional amounts, DOUBLE or DECIMAL, because
                    // addTime converts the amount to DOUBLE days.
                    if (!right.getType().equals(TypeInfos.INTEGER) && !right.getType().equals(TypeInfos.DOUBLE) && !right.getType().equals(TypeInfos.DECIMAL)) {
                        scope.markInvalid(this, I18nSupport.getLabel("invalid.datetime.operand.expression"));
                    }

                    return TypeInfos.DATE_TIME;
                default:
                    throw new UnexpectedCodePathException();
            }
        }

        // Anything that reaches this point must be numeric on both sides, for example Boolean +
        // Integer is rejected here.
        if (!(leftType.getBasicType().isNumber() && rightType.getBasicType().isNumber())) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.numeric.arguments.expression"));

            return UnresolvedTypeInfoFactory.get();
        }

        if (leftType.equals(TypeInfos.DECIMAL) || rightType.equals(TypeInfos.DECIMAL)) {
            return TypeInfos.DECIMAL;
        }

        if (leftType.equals(TypeInfos.DOUBLE) || rightType.equals(TypeInfos.DOUBLE)) {
            return TypeInfos.DOUBLE;
        }

        if (leftType.equals(TypeInfos.LONG) || rightType.equals(TypeInfos.LONG)) {
            return TypeInfos.LONG;
        }

        return TypeInfos.INTEGER;
    }

    /**
     * Both operands must be Integer or Long. The result is normally the left type, so 1L << 2
     * gives LONG; before V160, 1 << 2L also gives LONG, while from V160 it stays INTEGER.
     */
    private TypeInfo calculateShiftType(ValidationScope scope, SymbolResolver symbols) {
        TypeInfo leftType = left.getType();
        TypeInfo rightType = right.getType();

        if (!leftType.getBasicType().isIntegerOrLong() || !rightType.getBasicType().isIntegerOrLong()) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.shift.operator.arguments", new BinaryOpPrinter().print(op, new PrintContext())));

            return UnresolvedTypeInfoFactory.get();
        }

        // V160 greater than the current version means the code is compiled for a version earlier
        // than V160.
        if (Version.V160.isGreaterThan(VersionUtil.get(symbols))) {
            if (leftType.getBasicType() == BasicType.INTEGER && rightType.getBasicType() == BasicType.LONG) {
                return TypeInfos.LONG;
            }
        }
        return leftType;
    }

    /**
     * Boolean with Boolean gives BOOLEAN and Integer with Integer gives INTEGER. Any other pair
     * that passes isIntegerOrLong, such as Integer with Long, widens to LONG, and every other pair
     * is marked invalid.
     */
    private TypeInfo calculateBitwiseType(ValidationScope scope) {
        TypeInfo leftType = left.getType();
        TypeInfo rightType = right.getType();

        if (leftType.equals(TypeInfos.BOOLEAN) && rightType.equals(TypeInfos.BOOLEAN)) {
            return TypeInfos.BOOLEAN;
        }

        if (leftType.equals(TypeInfos.INTEGER) && rightType.equals(TypeInfos.INTEGER)) {
            return TypeInfos.INTEGER;
        }

        if (!leftType.getBasicType().isIntegerOrLong() || !rightType.getBasicType().isIntegerOrLong()) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.bitwise.operator.arguments", new BinaryOpPrinter().print(op, new PrintContext())));

            return UnresolvedTypeInfoFactory.get();
        }

        return TypeInfos.LONG;
    }

    /**
     * Flattens a left-nested chain of string additions into one operand list. For ((a + b) + c) +
     * d, the loop pushes the left operands down to a, then pops a, followed by the right operands
     * b and c, and finally appends d, giving [a, b, c, d].
     */
    private List<Expression> foldStringExpressions() {
        ImmutableList.Builder<Expression> builder = ImmutableList.builder();

        // If the left side is not itself a string addition, the result is just [left, right]; for
        // (1 + 2) + 's' the integer sum stays one operand, so it is still added numerically.
        if (!isStringAppend(left)) {
            builder.add(left);
            builder.add(right);
            return builder.build();
        }

        Deque<Expression> expressions = Queues.newArrayDeque();
        expressions.push(left);

        // The deque ends up with the innermost left operand on top and the enclosing additions
        // below it, so popping yields pieces in source order.
        while (isStringAppend(expressions.peek())) {
            BinaryExpression current = ExpressionUtil.getBinaryExpression(expressions.peek());
            expressions.push(current.left);
        }

        builder.add(expressions.pop());

        while (!expressions.isEmpty()) {
            // Every entry below the first pop was pushed because isStringAppend was true for it,
            // so it is a string-addition node whose right operand is the next piece.
            BinaryExpression current = ExpressionUtil.getBinaryExpression(expressions.pop());
            builder.add(current.right);
        }

        // Right-nested additions are not flattened: a + (b + c) yields [a, (b + c)].
        builder.add(right);

        return builder.build();
    }

    /**
     * Evaluates to false unless a BinaryExpression whose type is STRING and whose operator is
     * Addition sets the value. Because traverse runs the operands' visitEnd before the node's own,
     * the outer node's answer is the last one set.
     */
    private boolean isStringAppend(Expression expression) {
        return ValueScope.evaluate(expression, new AstVisitor<ValueScope<Boolean>>() {
            @Override
            public void visitEnd(BinaryExpression node, ValueScope<Boolean> scope) {
                scope.setValue(node.getType().equals(TypeInfos.STRING) && node.op.match(new BinaryOp.MatchBlockWithDefault<Boolean>() {
                    @Override
                    public Boolean _case(BinaryOp.Addition x) {
                        return true;
                    }

                    @Override
                    protected Boolean _default(BinaryOp x) {
                        return false;
                    }
                }));
            }
        }, false);
    }

    /**
     * Returns the operand node itself, as stored at construction.
     */
    public Expression getLeft() {
        return left;
    }

    public BinaryOp getOp() {
        return op;
    }
}
