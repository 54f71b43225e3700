/*
 * Generates a bridge for a method whose canonical name differs from its declared name. The bridge
 * carries the declared name, type and parameters and forwards to the canonical-named method with
 * INVOKESPECIAL. Its modifiers are the original's with the bridge flag added and abstract removed,
 * so the bridge always has a body.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.statement.DefaultStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.MethodInfo;
import apex.jorje.semantic.symbol.modifier.Modifiers;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;

import org.objectweb.asm.Opcodes;

public class InheritanceBridge implements Bridge {
    public static final InheritanceBridge INSTANCE = new InheritanceBridge();

    private InheritanceBridge() {}

    @Override
    public boolean required(MethodInfo methodInfo) {
        // The comparison is exact and case-sensitive, so a declared name that differs from its
        // canonical form only in case still needs a bridge.
        return !methodInfo.getCanonicalName().equals(methodInfo.getName());
    }

    @Override
    public Method create(final MethodInfo methodInfo) {
        final Modifiers modifiers =
                methodInfo
                        .getModifiers()
                        .copy()
                        .addJavaModifiers(Opcodes.ACC_BRIDGE)
                        .removeJavaModifiers(Opcodes.ACC_ABSTRACT)
                        .build();

        final Statement root =
                new DefaultStatement() {
                    @Override
                    public void emit(EmitContext emitter) {
                        assert (!modifiers.isStatic());
                        // Slot 0 is this, and parameter i is read from slot i + 1 with ALOAD; with
                        // three parameters, for example, the loads are slots 0, 1, 2 and 3.
                        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);

                        for (int i = 0; i < methodInfo.getParameters().size(); i++) {
                            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, i + 1);
                        }

                        // INVOKESPECIAL calls the canonical-named method of this exact class,
                        // without virtual dispatch, using the original method's signature.
                        final AsmMethod bridge =
                                AsmMethod.builder()
                                        .invokeSpecial()
                                        .setClassRef(methodInfo.getClassType())
                                        .setFunction(methodInfo.getCanonicalName())
                                        .setSignature(methodInfo.getSignature())
                                        .build();
                        emitter.emit(Loc._SyntheticLoc(), bridge);

                        // The return instruction depends on the method on top of the emitter's
                        // method stack: a constructor or void method ends with RETURN, and any
                        // other method ends with ARETURN.
                        final MethodStack.MethodContext method = emitter.getMethodStack().peek();
                        if (method.getMethodInfo().isConstructor()
                                || method.getMethodInfo().getType() == ApexTypeInfo.VOID) {
                            emitter.emit(Loc._SyntheticLoc(), Opcodes.RETURN);
                        } else {
                            emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
                        }

                        // The statement is marked returnable because the body always ends with one
                        // of the return instructions above.
                        setReturnable();
                    }
                };

        return MethodFactory.create(
                MethodInfo.builder()
                        .setClassType(methodInfo.getClassType())
                        .setType(methodInfo.getType())
                        .setName(methodInfo.getName())
                        .setModifiers(modifiers)
                        .setGenerated(MethodInfo.Generated.BRIDGE)
                        .setParameters(methodInfo.getParameters()),
                root);
    }
}
