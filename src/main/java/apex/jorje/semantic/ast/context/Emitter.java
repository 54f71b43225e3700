/*
 * Writes JVM bytecode for the method on top of the MethodStack through that method's ASM
 * GeneratorAdapter. It owns the per-compilation stacks for types, methods, loops and
 * try/catch/finally blocks, and each instruction helper records a line number for real source
 * locations before writing. Boxing and unboxing are held as one pending step in the current
 * MethodContext, so an unbox directly after a box of the same type (or the reverse) cancels out.
 * The pending step is written before the next instruction or label. A type and a method must be
 * pushed before any emit call, because the helpers peek those stacks.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.DoubleMethods;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.LongMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.Version;

import org.objectweb.asm.Label;

public class Emitter {
    private final TryCatchFinallyStack tryCatchFinallyStack;
    private final LoopStack loopStack;
    private final TypeStack typeStack;
    private final MethodStack methodStack;
    private final AnnotationVisitor annotationVisitor;
    private final ProxyMethodTable proxyMethodTable;

    /**
     * Flag read by property emission code through emitRawProperty(); this class only stores it.
     */
    private boolean emitRawProperty;

    /**
     * setVariableVisitor keeps the first visitor set until it is cleared with null.
     */
    private VariableVisitor<?> variableVisitor;

    public Emitter() {
        // The loop and try/catch/finally stacks and the proxy table get this emitter so they can
        // write their own jumps and labels.
        this.tryCatchFinallyStack = new TryCatchFinallyStack(this);
        this.loopStack = new LoopStack(this);
        this.typeStack = new TypeStack();
        this.methodStack = new MethodStack();
        this.annotationVisitor = new AnnotationVisitor();
        this.proxyMethodTable = new ProxyMethodTable(this);
        this.emitRawProperty = false;
    }

    public TryCatchFinallyStack getTryCatchFinallyStack() {
        return tryCatchFinallyStack;
    }

    public LoopStack getLoopStack() {
        return loopStack;
    }

    public TypeStack getTypeStack() {
        return typeStack;
    }

    public MethodStack getMethodStack() {
        return methodStack;
    }

    public AnnotationVisitor getAnnotationVisitor() {
        return annotationVisitor;
    }

    /**
     * Checks that every push onto the four stacks was matched by a pop; the annotation visitor is
     * not checked.
     */
    public void assertEmpty() {
        assert tryCatchFinallyStack.isEmpty();
        assert loopStack.isEmpty();
        assert typeStack.isEmpty();
        assert methodStack.isEmpty();
    }

    public boolean emitRawProperty() {
        return emitRawProperty;
    }

    public void setEmitRawProperty(boolean emitRawProperty) {
        this.emitRawProperty = emitRawProperty;
    }

    /**
     * A real location writes a line-number entry at a new label; a synthetic one only flushes a
     * pending box or unbox.
     */
    private void emitLineNumber(Loc loc) {
        loc._switch(
                new Loc.SwitchBlock() {
                    @Override
                    public void _case(Loc.RealLoc x) {
                        // The pending conversion belongs to the previous value, so it is written
                        // before the label that starts the new line.
                        emitPending();
                        Label label = new Label();
                        emit(label);
                        methodStack.peek().getGeneratorAdapter().visitLineNumber(x.line, label);

                        TypeStack.TypeContext typeContext = typeStack.peek();
                        MethodStack.MethodContext methodContext = methodStack.peek();
                        // In a suppressing method, the line becomes suppressed only when
                        // setKnownCodeLocations returns true. Any non-suppressing method removes
                        // the line from the suppressed set, so one non-suppressing emission of a
                        // line outweighs any suppressing ones.
                        boolean added = typeContext.setKnownCodeLocations(x.line);

                        if (methodContext.shouldSuppressCodeLocations()) {
                            if (added) {
                                typeContext.addSuppressedCodeLocation(x.line);
                            }
                        } else {
                            typeContext.removeSuppressedCodeLocation(x.line);
                        }
                    }

                    @Override
                    public void _case(Loc.SyntheticLoc x) {
                        emitPending();
                    }
                });
    }

    /**
     * At most one of box and unbox is pending. It is cleared before writing, so that the emit call
     * inside emitBox or emitUnbox, which flushes again, finds nothing left to write.
     */
    private void emitPending() {
        MethodStack.MethodContext method = methodStack.peek();

        if (method.getPendingBox() != null) {
            assert method.getPendingUnbox() == null;

            TypeInfo temp = method.getPendingBox();
            method.setPendingBox(null);
            emitBox(temp);
        } else if (method.getPendingUnbox() != null) {
            TypeInfo temp = method.getPendingUnbox();
            method.setPendingUnbox(null);
            emitUnbox(temp);
        }
    }

    /**
     * An unbox right after a pending box of the same type cancels it, so nothing is written.
     * Otherwise the unbox is deferred. Example: box(INTEGER) followed by unbox(INTEGER) writes
     * neither valueOf nor intValue.
     */
    public void unbox(TypeInfo type) {
        MethodStack.MethodContext method = methodStack.peek();

        if (method.getPendingBox() != null) {
            assert method.getPendingBox() == type;
            method.setPendingBox(null);
        } else {
            method.setPendingUnbox(type);
        }
    }

    /**
     * Mirror of unbox: a pending unbox of the same type is cancelled instead of writing a box.
     */
    public void box(TypeInfo type) {
        MethodStack.MethodContext method = methodStack.peek();

        if (method.getPendingUnbox() != null) {
            assert method.getPendingUnbox() == type;
            method.setPendingUnbox(null);
        } else {
            method.setPendingBox(type);
        }
    }

    public void emitStatementExecuted(
            final Loc loc, final boolean zeroStatements, final boolean trackCodeCoverage) {
        loc._switch(
                new Loc.SwitchBlock() {
                    @Override
                    public void _case(Loc.RealLoc x) {
                        int value = zeroStatements ? x.line : -x.line;

                        // Without coverage tracking the instructions get a synthetic location, so
                        // no line-number entry is written for them.
                        Loc nextLoc = trackCodeCoverage ? loc : Loc._SyntheticLoc();
                        Emitter.this.push(nextLoc, value);
                        // The box is only pending here; the emit call below flushes it as valueOf
                        // just before the hook call.
                        Emitter.this.box(TypeInfos.INTEGER);

                        Emitter.this.emit(nextLoc, SystemMethods.statementExecuted());
                    }

                    @Override
                    public void _case(Loc.SyntheticLoc x) {
                        // DoNothing
                    }
                });
    }

    /**
     * Records the line as an additional code location of the current type, then calls the runtime
     * hook with typeName and the boxed line. Synthetic locations do nothing.
     */
    public void emitAdditionalCodeLocation(Loc loc, final String typeName) {
        loc._switch(
                new Loc.SwitchBlock() {
                    @Override
                    public void _case(Loc.RealLoc x) {
                        typeStack.peek().addAdditionalCodeLocation(x.line);

                        Loc nextLoc = Loc._SyntheticLoc();
                        push(nextLoc, typeName);
                        push(nextLoc, x.line);

                        box(TypeInfos.INTEGER);

                        emit(nextLoc, SystemMethods.additionalCodeLocationCovered());
                    }

                    @Override
                    public void _case(Loc.SyntheticLoc x) {
                        // Do Nothing
                    }
                });
    }

    public void emitEnsureTestContext() {
        emit(Loc._SyntheticLoc(), SystemMethods.ensureTestContext());
    }

    /**
     * Every instruction helper below follows the same order: first the line number and any pending
     * conversion, then the ASM instruction on the current method's generator.
     */
    public void emitField(Loc loc, int opcode, String className, String fieldName, String typeName) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitFieldInsn(opcode, className, fieldName, typeName);
    }

    /**
     * Owner, name and descriptor come from the field's defining type, its bytecode name and its
     * emit type.
     */
    public void emitField(Loc loc, int opcode, FieldInfo variable) {
        emitField(
                loc,
                opcode,
                variable.getDefiningType().getByteCodeName(),
                variable.getByteCodeName(),
                variable.getEmitType().getTypeSignature());
    }

    public void emitVar(Loc loc, int opcode, int var) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitVarInsn(opcode, var);
    }

    public void emitJump(Loc loc, int opcode, Label label) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitJumpInsn(opcode, label);
    }

    public void emitType(Loc loc, int opcode, TypeInfo type) {
        emitType(loc, opcode, type.getByteCodeName());
    }

    public void emitType(Loc loc, int opcode, String type) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitTypeInsn(opcode, type);
    }

    public void emitIinc(Loc loc, int var, int increment) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().iinc(var, increment);
    }

    public void emit(Loc loc, int opcode) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitInsn(opcode);
    }

    public void emit(Loc loc, AsmMethod asmMethod) {
        emitLineNumber(loc);
        methodStack
                .peek()
                .getGeneratorAdapter()
                .visitMethodInsn(
                        asmMethod.opcode,
                        asmMethod.definingType,
                        asmMethod.function,
                        asmMethod.signature.getValue(),
                        asmMethod.definerInterface);
    }

    /**
     * Pending conversions are flushed first, so they run on the straight-line path before the
     * label and not on paths that jump to it.
     */
    public void emit(Label label) {
        emitPending();
        methodStack.peek().getGeneratorAdapter().visitLabel(label);
    }

    public void push(Loc loc, String data) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(data);
    }

    public void push(Loc loc, int data) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(data);
    }

    public void push(Loc loc, long data) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(data);
    }

    public void push(Loc loc, double data) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(data);
    }

    public void push(Loc loc, boolean data) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(data);
    }

    /**
     * Calls the wrapper's value method for the INTEGER, LONG, DOUBLE and BOOLEAN basic types; any
     * other basic type writes nothing.
     */
    void emitUnbox(final TypeInfo pendingUnbox) {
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
        }
    }

    /**
     * Calls the wrapper's valueOf for the same four basic types; any other basic type writes
     * nothing.
     */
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
        }
    }

    /**
     * Adds only an exception-table entry, so no line number is written and nothing pending is
     * flushed.
     */
    public void emitCatchBlock(Label start, Label end, Label handler, TypeInfo type) {
        methodStack
                .peek()
                .getGeneratorAdapter()
                .visitTryCatchBlock(start, end, handler, type.getByteCodeName());
    }

    /**
     * A null exception type makes the handler catch everything, which is how finally blocks are
     * registered.
     */
    public void emitFinallyBlock(Label start, Label end, Label handler) {
        methodStack.peek().getGeneratorAdapter().visitTryCatchBlock(start, end, handler, null);
    }

    /**
     * A null name writes no debug entry. Otherwise, placing the label also flushes any pending
     * conversion.
     */
    public void emitLocalVariable(String name, TypeInfo type, int position) {
        if (name != null) {
            Label start = new Label();
            emit(start);
            methodStack
                    .peek()
                    .getGeneratorAdapter()
                    .visitLocalVariable(name, type.getTypeSignature(), null, start, start, position);
        }
    }

    public ProxyMethodTable getProxyMethodTable() {
        return proxyMethodTable;
    }

    /**
     * This and getType read the top of the TypeStack, so a type must have been pushed.
     */
    public Version getApplicableVersion() {
        return getTypeStack().peek().getType().getApplicableVersion();
    }

    public TypeInfo getType() {
        return getTypeStack().peek().getType().getType();
    }

    public VariableVisitor<?> getVariableVisitor() {
        return variableVisitor;
    }

    /**
     * Returns true only when a visitor fills an empty slot. Null clears the slot and returns
     * false, and a second non-null visitor is ignored while one is set.
     */
    public boolean setVariableVisitor(VariableVisitor variableVisitor) {
        if (variableVisitor == null) {
            this.variableVisitor = null;
            return false;
        } else if (this.variableVisitor == null) {
            this.variableVisitor = variableVisitor;
            return true;
        }

        return false;
    }
}
