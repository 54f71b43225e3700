/*
 * Strategies for emitting the branch of a comparison. emitUnbox is the hook for turning an operand
 * of the given type into the form the compare needs, and emitComparison consumes the operands on
 * the stack and jumps to falseLabel using the opcode it was given. The classes differ in how they
 * reduce the operands to that jump: a direct two-operand jump, a compare instruction whose int
 * result is tested, a static compare method whose boxed Integer result is unboxed and tested, or a
 * reference-identity jump. ComparisonFactory supplies the opcodes.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.IdMethods;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Label;

public interface Comparison {
    void emitUnbox(Emitter emitter, TypeInfo type);

    void emitComparison(Loc loc, Emitter emitter, Label falseLabel);

    final class UnaryComparison implements Comparison {
        /**
         * A two-operand int jump such as IF_ICMPGE, applied straight to the two unboxed values.
         */
        private final int unaryOpcode;

        public UnaryComparison(int unaryOpcode) {
            this.unaryOpcode = unaryOpcode;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {
            emitter.unbox(type);
        }

        @Override
        public void emitComparison(Loc loc, Emitter emitter, Label falseLabel) {
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    final class BinaryComparison implements Comparison {
        private final int unaryOpcode;
        /**
         * LCMP, DCMPL or DCMPG, which leaves -1, 0 or 1 for unaryOpcode to test against zero. For
         * example, LCMP on 3 and 5 gives -1, so IFGE does not jump.
         */
        private final int binaryOpcode;

        public BinaryComparison(int unaryOpcode, int binaryOpcode) {
            this.unaryOpcode = unaryOpcode;
            this.binaryOpcode = binaryOpcode;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {
            emitter.unbox(type);
        }

        @Override
        public void emitComparison(Loc loc, Emitter emitter, Label falseLabel) {
            emitter.emit(loc, binaryOpcode);
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    final class StaticComparison implements Comparison {
        private final int unaryOpcode;
        private final AsmMethod method;

        public StaticComparison(int unaryOpcode, AsmMethod method) {
            this.unaryOpcode = unaryOpcode;
            this.method = method;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {}

        @Override
        public void emitComparison(Loc loc, Emitter emitter, Label falseLabel) {
            emitter.emit(loc, method);
            // The compare method's result is unboxed as an Integer so the single-operand jump can
            // test it against zero.
            emitter.unbox(TypeInfos.INTEGER);
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    final class IdComparison implements Comparison {
        private final BooleanOp op;
        private final int unaryOpcode;

        public IdComparison(BooleanOp op, int unaryOpcode) {
            this.op = op;
            this.unaryOpcode = unaryOpcode;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {}

        @Override
        public void emitComparison(Loc loc, Emitter emitter, Label falseLabel) {
            // False for ==, != and <>, and true for every other operator. The value is pushed
            // boxed as an extra argument to the Id compare method.
            final boolean value =
                    op.match(
                            new BooleanOp.MatchBlockWithDefault<Boolean>() {
                                @Override
                                public Boolean _case(BooleanOp.DoubleEqual x) {
                                    return false;
                                }

                                @Override
                                public Boolean _case(BooleanOp.NotEqual x) {
                                    return false;
                                }

                                @Override
                                public Boolean _case(BooleanOp.AltNotEqual x) {
                                    return false;
                                }

                                @Override
                                protected Boolean _default(BooleanOp x) {
                                    return true;
                                }
                            });

            emitter.push(loc, value);
            emitter.box(TypeInfos.BOOLEAN);
            emitter.emit(loc, IdMethods.compareTo());
            emitter.unbox(TypeInfos.INTEGER);
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    final class ReferenceComparison implements Comparison {
        private final int opcode;

        public ReferenceComparison(int opcode) {
            this.opcode = opcode;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {}

        @Override
        public void emitComparison(Loc loc, Emitter emitter, Label falseLabel) {
            // Compares the two references themselves, so no unboxing is done and no compare method
            // runs.
            emitter.emitJump(loc, opcode, falseLabel);
        }
    }
}
