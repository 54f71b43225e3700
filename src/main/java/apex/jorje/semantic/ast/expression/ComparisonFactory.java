/*
 * Chooses the Comparison strategy and jump opcode for a comparison operator on operands of a given
 * type. Because the emitted code jumps to the false label, the operator is first negated and the
 * jump opcode is taken from the negation, so the jump is taken exactly when the original
 * comparison fails. The operand's basic type then picks the strategy: int-sized primitives use
 * two-operand jumps, and long and double use a compare instruction. Decimal, String and the date
 * and time types use static compare methods, Id uses its own compare method, and any other type
 * uses object equality or reference identity. Operators a strategy does not support raise
 * UnexpectedCodePathException.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.BooleanOp.AltNotEqual;
import apex.jorje.data.ast.BooleanOp.DoubleEqual;
import apex.jorje.data.ast.BooleanOp.GreaterThan;
import apex.jorje.data.ast.BooleanOp.GreaterThanEqual;
import apex.jorje.data.ast.BooleanOp.LessThan;
import apex.jorje.data.ast.BooleanOp.LessThanEqual;
import apex.jorje.data.ast.BooleanOp.MatchBlockWithDefault;
import apex.jorje.data.ast.BooleanOp.NotEqual;
import apex.jorje.data.ast.BooleanOp.NotTripleEqual;
import apex.jorje.data.ast.BooleanOp.TripleEqual;
import apex.jorje.semantic.ast.expression.Comparison.BinaryComparison;
import apex.jorje.semantic.ast.expression.Comparison.IdComparison;
import apex.jorje.semantic.ast.expression.Comparison.ReferenceComparison;
import apex.jorje.semantic.ast.expression.Comparison.StaticComparison;
import apex.jorje.semantic.ast.expression.Comparison.UnaryComparison;
import apex.jorje.semantic.bcl.DateMethods;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.TimeMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

class ComparisonFactory {
    public static Comparison get(TypeInfo type, BooleanOp op) {
        // negate runs before the switch for every type, so an operator it does not handle throws
        // here whatever the operand type is.
        BooleanOp negateOp = negate(op);
        // For a < b, negateOp is >= and unaryOpcode is IFGE, so the code jumps to the false label
        // when a >= b.
        int unaryOpcode = getUnaryOpcode(negateOp);

        switch (type.getBasicType()) {
            case BOOLEAN:
            case INTEGER:
                // Boolean shares this path with Integer. The integer strategy picks its own
                // two-operand jump, so unaryOpcode is not used here.
                return getIntegerComparison(negateOp);
            case LONG:
                // For a < b on Long this emits LCMP then IFGE. With 3 and 5, LCMP leaves -1, IFGE
                // does not jump, and the comparison is true.
                return new BinaryComparison(unaryOpcode, Opcodes.LCMP);
            case DOUBLE:
                return getDoubleComparison(negateOp, unaryOpcode);
            case DECIMAL:
                // Decimal, String and the date and time types call a static compare method and
                // jump on its result using the negated operator's opcode. Even === and !== on
                // these types therefore compare values, not references.
                return new StaticComparison(unaryOpcode, DecimalMethods.compareTo());
            case STRING:
                return new StaticComparison(unaryOpcode, SystemMethods.compareStrings());
            case DATE:
                return new StaticComparison(unaryOpcode, DateMethods.compareTo());
            case DATE_TIME:
                return new StaticComparison(unaryOpcode, DateTimeMethods.compareTo());
            case TIME:
                return new StaticComparison(unaryOpcode, TimeMethods.compareTo());
            case ID:
                // Id receives the original operator, which IdComparison needs to choose its
                // boolean argument, together with the negated opcode.
                return new IdComparison(op, unaryOpcode);
            default:
                // Other types match on the operator itself, not its negation; the jump opcode
                // comes from the negated one.
                return getObjectComparison(op, unaryOpcode);
        }
    }

    /**
     * Only equality and identity operators are accepted here; ordering operators on other types
     * throw.
     */
    private static Comparison getObjectComparison(BooleanOp op, final int unaryOpcode) {
        return op.match(
                new MatchBlockWithDefault<Comparison>() {
                    @Override
                    public Comparison _case(DoubleEqual x) {
                        // a == b arrives with IFNE from the negated !=, so a non-zero result from
                        // compareObjects jumps to the false label.
                        return new StaticComparison(unaryOpcode, SystemMethods.compareObjects());
                    }

                    @Override
                    public Comparison _case(NotEqual x) {
                        return new StaticComparison(unaryOpcode, SystemMethods.compareObjects());
                    }

                    @Override
                    public Comparison _case(AltNotEqual x) {
                        return new StaticComparison(unaryOpcode, SystemMethods.compareObjects());
                    }

                    @Override
                    public Comparison _case(TripleEqual x) {
                        // For === the false case is different references, so the jump is IF_ACMPNE
                        // and unaryOpcode is ignored.
                        return new ReferenceComparison(Opcodes.IF_ACMPNE);
                    }

                    @Override
                    public Comparison _case(NotTripleEqual x) {
                        return new ReferenceComparison(Opcodes.IF_ACMPEQ);
                    }

                    @Override
                    protected Comparison _default(BooleanOp x) {
                        throw new UnexpectedCodePathException();
                    }
                });
    }

    /**
     * Maps each operator to its logical opposite for the false-branch jump. Both != and <> negate
     * to ==, and ordering operators flip to the complementary one, so < becomes >=.
     */
    private static BooleanOp negate(BooleanOp op) {
        return op.match(
                new MatchBlockWithDefault<BooleanOp>() {
                    @Override
                    public BooleanOp _case(DoubleEqual x) {
                        return BooleanOp._NotEqual(x.loc);
                    }

                    @Override
                    public BooleanOp _case(TripleEqual x) {
                        return BooleanOp._NotTripleEqual(x.loc);
                    }

                    @Override
                    public BooleanOp _case(NotTripleEqual x) {
                        return BooleanOp._TripleEqual(x.loc);
                    }

                    @Override
                    public BooleanOp _case(NotEqual x) {
                        return BooleanOp._DoubleEqual(x.loc);
                    }

                    @Override
                    public BooleanOp _case(AltNotEqual x) {
                        return BooleanOp._DoubleEqual(x.loc);
                    }

                    @Override
                    public BooleanOp _case(LessThan x) {
                        return BooleanOp._GreaterThanEqual(x.loc);
                    }

                    @Override
                    public BooleanOp _case(GreaterThan x) {
                        return BooleanOp._LessThanEqual(x.loc);
                    }

                    @Override
                    public BooleanOp _case(LessThanEqual x) {
                        return BooleanOp._GreaterThan(x.loc);
                    }

                    @Override
                    public BooleanOp _case(GreaterThanEqual x) {
                        return BooleanOp._LessThan(x.loc);
                    }

                    @Override
                    protected BooleanOp _default(BooleanOp x) {
                        throw new UnexpectedCodePathException();
                    }
                });
    }

    /**
     * Maps an operator to the single-operand jump that tests an int against zero, where that int
     * is a compare result whose sign follows the operands' order. Both == and === map to IFEQ, and
     * all three inequality forms map to IFNE.
     */
    private static int getUnaryOpcode(BooleanOp op) {
        return op.match(
                new MatchBlockWithDefault<Integer>() {
                    @Override
                    public Integer _case(DoubleEqual x) {
                        return Opcodes.IFEQ;
                    }

                    @Override
                    public Integer _case(TripleEqual x) {
                        return Opcodes.IFEQ;
                    }

                    @Override
                    public Integer _case(NotTripleEqual x) {
                        return Opcodes.IFNE;
                    }

                    @Override
                    public Integer _case(NotEqual x) {
                        return Opcodes.IFNE;
                    }

                    @Override
                    public Integer _case(AltNotEqual x) {
                        return Opcodes.IFNE;
                    }

                    @Override
                    public Integer _case(LessThan x) {
                        return Opcodes.IFLT;
                    }

                    @Override
                    public Integer _case(GreaterThan x) {
                        return Opcodes.IFGT;
                    }

                    @Override
                    public Integer _case(LessThanEqual x) {
                        return Opcodes.IFLE;
                    }

                    @Override
                    public Integer _case(GreaterThanEqual x) {
                        return Opcodes.IFGE;
                    }

                    @Override
                    protected Integer _default(BooleanOp x) {
                        throw new UnexpectedCodePathException();
                    }
                });
    }

    /**
     * Receives the negated operator and returns the two-operand int jump for it. The negation of <
     * gives IF_ICMPGE, which jumps to the false label when a >= b. Identity operators are not
     * handled and throw.
     */
    private static Comparison getIntegerComparison(BooleanOp op) {
        return op.match(
                new MatchBlockWithDefault<Comparison>() {
                    @Override
                    public Comparison _case(DoubleEqual x) {
                        return new UnaryComparison(Opcodes.IF_ICMPEQ);
                    }

                    @Override
                    public Comparison _case(NotEqual x) {
                        return new UnaryComparison(Opcodes.IF_ICMPNE);
                    }

                    @Override
                    public Comparison _case(AltNotEqual x) {
                        return new UnaryComparison(Opcodes.IF_ICMPNE);
                    }

                    @Override
                    public Comparison _case(LessThan x) {
                        return new UnaryComparison(Opcodes.IF_ICMPLT);
                    }

                    @Override
                    public Comparison _case(GreaterThan x) {
                        return new UnaryComparison(Opcodes.IF_ICMPGT);
                    }

                    @Override
                    public Comparison _case(LessThanEqual x) {
                        return new UnaryComparison(Opcodes.IF_ICMPLE);
                    }

                    @Override
                    public Comparison _case(GreaterThanEqual x) {
                        return new UnaryComparison(Opcodes.IF_ICMPGE);
                    }

                    @Override
                    protected Comparison _default(BooleanOp x) {
                        throw new UnexpectedCodePathException();
                    }
                });
    }

    /**
     * Receives the negated operator; equality jumps use its opcode, so == in this negated set
     * jumps on IFEQ.
     */
    private static Comparison getDoubleComparison(BooleanOp op, final int unaryOpcode) {
        return op.match(
                new MatchBlockWithDefault<Comparison>() {
                    @Override
                    public Comparison _case(DoubleEqual x) {
                        // Double equality goes through compareObjects rather than a compare
                        // instruction; for an original == the opcode is IFNE.
                        return new StaticComparison(
                                unaryOpcode, SystemMethods.compareObjects());
                    }

                    @Override
                    public Comparison _case(NotEqual x) {
                        return new StaticComparison(
                                unaryOpcode, SystemMethods.compareObjects());
                    }

                    @Override
                    public Comparison _case(AltNotEqual x) {
                        return new StaticComparison(
                                unaryOpcode, SystemMethods.compareObjects());
                    }

                    @Override
                    public Comparison _case(LessThan x) {
                        // A negated < comes from an original >=. DCMPL gives -1 when either
                        // operand is NaN, so IFLT jumps and the comparison is false.
                        return new BinaryComparison(unaryOpcode, Opcodes.DCMPL);
                    }

                    @Override
                    public Comparison _case(GreaterThan x) {
                        // A negated > comes from an original <=. DCMPG gives 1 on NaN, so IFGT
                        // jumps and a NaN comparison is false; each ordering case pairs its
                        // compare instruction this way.
                        return new BinaryComparison(unaryOpcode, Opcodes.DCMPG);
                    }

                    @Override
                    public Comparison _case(LessThanEqual x) {
                        return new BinaryComparison(unaryOpcode, Opcodes.DCMPL);
                    }

                    @Override
                    public Comparison _case(GreaterThanEqual x) {
                        return new BinaryComparison(unaryOpcode, Opcodes.DCMPG);
                    }

                    @Override
                    protected Comparison _default(BooleanOp x) {
                        throw new UnexpectedCodePathException();
                    }
                });
    }
}
