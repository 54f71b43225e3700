/*
 * Writes bytecode for the innermost method on its method stack, through that method's ASM
 * generator adapter. Every instruction-emitting call first goes through emitLineNumber. That step
 * flushes a deferred box or unbox conversion and, for a real location, records a line-number entry
 * at a fresh label. Box and unbox requests are held as at most one pending conversion per method,
 * so an adjacent box then unbox of the same type, or the reverse, cancels out and emits nothing.
 * Callers must push a method context before emitting, because each emit peeks at the method stack.
 * The try/catch/finally, loop, class and method stacks must all be empty again when emitting ends.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.DoubleMethods;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.LongMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.member.Variable;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Label;

public class EmitContext {
    // states

    private final TryCatchFinallyStack tryCatchFinallyStack = new TryCatchFinallyStack(this);
    private final LoopStack loopStack = new LoopStack(this);
    private final ClassStack classStack = new ClassStack();
    private final MethodStack methodStack = new MethodStack();

    private boolean emitRawProperty = false;

    public EmitContext() {
    }

    public TryCatchFinallyStack getTryCatchFinallyStack() {
        return tryCatchFinallyStack;
    }

    public LoopStack getLoopStack() {
        return loopStack;
    }

    public ClassStack getClassStack() {
        return classStack;
    }

    public MethodStack getMethodStack() {
        return methodStack;
    }

    /**
     * Checks only when the JVM runs with assertions enabled; otherwise the call does nothing.
     */
    public void assertEmpty() {
        assert tryCatchFinallyStack.isEmpty();
        assert loopStack.isEmpty();
        assert classStack.isEmpty();
        assert methodStack.isEmpty();
    }

    public boolean emitRawProperty() {
        return emitRawProperty;
    }

    public void setEmitRawProperty(boolean emitRawProperty) {
        this.emitRawProperty = emitRawProperty;
    }

    /**
     * A real location flushes any pending conversion before placing its label. This keeps the
     * conversion with the preceding code, not with the new line. Each call with a real location
     * adds a new line-number entry, even when the line repeats.
     */
    private void emitLineNumber(Loc loc) {
        loc._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(Loc.RealLoc x) {
                emitPending();
                Label label = new Label();
                emit(label);
                methodStack.peek().getGeneratorAdapter().visitLineNumber(x.line, label);
            }

            @Override
            public void _case(Loc.SyntheticLoc x) {
                emitPending();
            }
        });
    }

    /**
     * The pending slot is cleared before emitting. emitBox and emitUnbox call emit, which runs
     * emitLineNumber and so this method again. Clearing first keeps that call from emitting the
     * conversion a second time. A pending box and a pending unbox are never expected together.
     */
    private void emitPending() {
        final MethodStack.MethodContext method = methodStack.peek();
        if (method.getPendingBox() != null) {
            assert method.getPendingUnbox() == null;
            TypeInfo pendingBox = method.getPendingBox();
            method.setPendingBox(null);
            emitBox(pendingBox);
        } else if (method.getPendingUnbox() != null) {
            TypeInfo pendingUnbox = method.getPendingUnbox();
            method.setPendingUnbox(null);
            emitUnbox(pendingUnbox);
        }
    }

    /**
     * For example, box(INTEGER) followed by unbox(INTEGER) leaves no pending conversion and emits
     * no instructions. Otherwise the unbox waits until the next emit call flushes it.
     */
    public void unbox(final TypeInfo type) {
        final MethodStack.MethodContext method = methodStack.peek();
        if (method.getPendingBox() != null) {
            assert method.getPendingBox().equals(type);
            // Skip the box/unbox pair.
            method.setPendingBox(null);
        } else {
            method.setPendingUnbox(type);
        }
    }

    /**
     * Mirrors unbox: a pending unbox of the same type is cancelled, otherwise the box waits for
     * the next emit call.
     */
    public void box(final TypeInfo type) {
        final MethodStack.MethodContext method = methodStack.peek();
        if (method.getPendingUnbox() != null) {
            assert method.getPendingUnbox().equals(type);
            // Skip the unbox/box pair.
            method.setPendingUnbox(null);
        } else {
            method.setPendingBox(type);
        }
    }

    public void emitStatementExecuted(final Loc loc, final boolean zeroStatements, final boolean trackCodeCoverage) {
        loc._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(Loc.RealLoc x) {
                final int value = zeroStatements ? x.line : -x.line;
                final Loc nextLoc = trackCodeCoverage ? loc : Loc._SyntheticLoc();
                push(nextLoc, value);
                box(ApexTypeInfo.INTEGER);
                emit(nextLoc, SystemMethods.statementExecuted());
            }

            @Override
            public void _case(Loc.SyntheticLoc x) {}
        });
    }

    /**
     * Records the line in the current class context, then calls the coverage method with the class
     * name and the boxed line. Every instruction here uses a synthetic location, so no line-number
     * entry is added.
     */
    public void emitAdditionalCodeLocation(Loc loc, final String className) {
        loc._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(Loc.RealLoc x) {
                classStack.peek().addAdditionalCodeLocation(x.line);
                push(Loc._SyntheticLoc(), className);
                push(Loc._SyntheticLoc(), x.line);
                box(ApexTypeInfo.INTEGER);
                emit(Loc._SyntheticLoc(), SystemMethods.additionalCodeLocationCovered());
            }

            @Override
            public void _case(Loc.SyntheticLoc x) {}
        });
    }

    public void emitField(Loc loc, int opcode, String className, String variableName, String typeSignature) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitFieldInsn(opcode, className, variableName, typeSignature);
    }

    /**
     * Derives the owner, field name and descriptor from the variable, its declaring class type and
     * its type.
     */
    public void emitField(Loc loc, int opcode, Variable variable) {
        emitField(
                loc,
                opcode,
                variable.getClassType().getByteCodeName(),
                variable.getByteCodeName(),
                variable.getType().getTypeSignature()
        );
    }

    public void emitVar(Loc loc, int opcode, int position) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitVarInsn(opcode, position);
    }

    public void emitJump(Loc loc, int opcode, Label branch) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitJumpInsn(opcode, branch);
    }

    public void emitType(Loc loc, int opcode, TypeInfo type) {
        emitType(loc, opcode, type.getByteCodeName());
    }

    public void emitType(Loc loc, int opcode, String signature) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitTypeInsn(opcode, signature);
    }

    public void emitIinc(Loc loc, int position, int value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().iinc(position, value);
    }

    /**
     * Like the other emit and push methods, this goes through emitLineNumber before writing its
     * single instruction.
     */
    public void emit(Loc loc, int opcode) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitInsn(opcode);
    }

    public void emit(Loc loc, AsmMethod method) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitMethodInsn(method.opcode, method.classRef, method.function, method.signature.getValue());
    }

    public void emit(Label branch) {
        // Any pending box/unbox is emitted before the label.
        emitPending();
        methodStack.peek().getGeneratorAdapter().visitLabel(branch);
    }

    public void push(Loc loc, String value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    public void push(Loc loc, int value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    public void push(Loc loc, long value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    public void push(Loc loc, double value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    public void push(Loc loc, boolean value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    /**
     * Only INTEGER, LONG, DOUBLE and BOOLEAN get a conversion call; any other basic type emits
     * nothing. The synthetic location means the call adds no line-number entry.
     */
    public void emitUnbox(TypeInfo pendingUnbox) {
        switch (pendingUnbox.getBasicType()) {
            case INTEGER:
                emit(Loc._SyntheticLoc(), IntegerMethods.intValue());
                break;
            case LONG:
                emit(Loc._SyntheticLoc(), LongMethods.longValue());
                break;
            case DOUBLE:
                emit(Loc._SyntheticLoc(), DoubleMethods.doubleValue());
                break;
            case BOOLEAN:
                emit(Loc._SyntheticLoc(), BooleanMethods.booleanValue());
                break;
            default:
                break;
        }
    }

    public void emitBox(final TypeInfo pendingBox) {
        switch (pendingBox.getBasicType()) {
            case INTEGER:
                emit(Loc._SyntheticLoc(), IntegerMethods.valueOf());
                break;
            case LONG:
                emit(Loc._SyntheticLoc(), LongMethods.valueOf());
                break;
            case DOUBLE:
                emit(Loc._SyntheticLoc(), DoubleMethods.valueOf());
                break;
            case BOOLEAN:
                emit(Loc._SyntheticLoc(), BooleanMethods.valueOf());
                break;
            default:
                break;
        }
    }

    /**
     * Only registers an exception-table entry and writes no instruction, so it skips
     * emitLineNumber and leaves any pending conversion in place.
     */
    public void emitTryCatchBlock(Label tryStart, Label tryEnd, Label handlerStart, String type) {
        methodStack.peek().getGeneratorAdapter().visitTryCatchBlock(tryStart, tryEnd, handlerStart, type);
    }

    /**
     * Places a fresh label at the current position, which flushes pending conversions. That single
     * label is both the start and the end of the variable's range for the given slot.
     */
    public void emitLocalVariable(String name, String desc, int position) {
        Label label = new Label();
        emit(label);
        methodStack.peek().getGeneratorAdapter().visitLocalVariable(name, desc, null, label, label, position);
    }
}
