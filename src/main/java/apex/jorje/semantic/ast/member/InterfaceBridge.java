/*
 * Generates an instance method that satisfies an interface method when the implementing method
 * does not match it directly. The bridge takes the interface's name, return type and parameters,
 * converts each argument to the implementation's parameter type, calls the implementation, and
 * converts the result back to the interface's return type. The bridge's flags drop static and
 * abstract and add the bridge flag, so even a static implementation is reached through an instance
 * method.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.statement.DefaultStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.MethodInfo;
import apex.jorje.semantic.symbol.member.Parameter;
import apex.jorje.semantic.symbol.modifier.Modifiers;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;

import org.objectweb.asm.Opcodes;

public class InterfaceBridge implements Bridge {
    public static final InterfaceBridge INSTANCE = new InterfaceBridge();

    private InterfaceBridge() {}

    @Override
    public boolean required(MethodInfo methodImpl) {
        final MethodInfo methodInterface = methodImpl.getMethodInterface();

        // A bridge is needed only when an interface method is linked and something differs:
        // equalTypes reports a mismatch, the signatures differ, the names differ, or the
        // implementation is static. An implementation that matches on all four needs none.
        return methodInterface != null
                && (!methodImpl.equalTypes(methodInterface)
                        || !methodImpl.getSignature().equals(methodInterface.getSignature())
                        || (methodImpl.getModifiers().isStatic())
                        || !methodImpl.getName().equals(methodInterface.getName()));
    }

    @Override
    public Method create(final MethodInfo methodInfo) {
        // The interface method is read once here and shared by the emitted body and by the
        // declaration built at the end.
        final MethodInfo methodInterface = methodInfo.getMethodInterface();
        final Modifiers modifiers =
                methodInfo
                        .getModifiers()
                        .copy()
                        .removeJavaModifiers(Opcodes.ACC_STATIC)
                        .removeJavaModifiers(Opcodes.ACC_ABSTRACT)
                        .addJavaModifiers(Opcodes.ACC_BRIDGE)
                        .build();

        final Statement root =
                new DefaultStatement() {
                    @Override
                    public void emit(EmitContext emitter) {
                        // A static implementation gets no receiver, yet its parameters are still
                        // read from slot i + 1, because the bridge itself is never static and
                        // keeps this in slot 0.
                        if (!methodInfo.getModifiers().isStatic()) {
                            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                        }

                        for (int i = 0; i < methodInfo.getParameters().size(); i++) {
                            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, i + 1);

                            // Each argument arrives typed as the interface parameter at index i
                            // and is converted to the implementation's parameter type at that same
                            // index, so the two parameter lists pair up by position.
                            TypeConversion.emit(
                                    Loc._SyntheticLoc(),
                                    emitter,
                                    methodInterface.getParameters().get(i).getType(),
                                    methodInfo.getParameters().get(i).getType());
                        }

                        int opcode;
                        // A static target is called with INVOKESTATIC. An instance target uses
                        // INVOKEVIRTUAL, so overrides in subclasses are reached by virtual dispatch.
                        if (methodInfo.getModifiers().isStatic()) {
                            opcode = Opcodes.INVOKESTATIC;
                        } else {
                            opcode = Opcodes.INVOKEVIRTUAL;
                        }

                        final AsmMethod bridge =
                                AsmMethod.builder()
                                        .setOpcode(opcode)
                                        .setClassRef(methodInfo.getClassType())
                                        .setFunction(methodInfo.getCanonicalName())
                                        .setSignature(methodInfo.getSignature())
                                        .build();
                        emitter.emit(Loc._SyntheticLoc(), bridge);

                        // The returned value passes through TypeConversion between the
                        // implementation and interface return types.
                        TypeConversion.emit(
                                Loc._SyntheticLoc(),
                                emitter,
                                methodInfo.getType(),
                                methodInterface.getType());

                        // As with the inheritance bridge, a constructor or void method on top of
                        // the method stack ends with RETURN, and any other method ends with
                        // ARETURN.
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

        // The declaration uses the interface's name, return type and parameters but the
        // implementing class, so it matches the interface method while living in the class that
        // implements it.
        return MethodFactory.create(
                MethodInfo.builder()
                        .setClassType(methodInfo.getClassType())
                        .setType(methodInterface.getType())
                        .setName(methodInterface.getName())
                        .setModifiers(modifiers)
                        .setGenerated(MethodInfo.Generated.BRIDGE)
                        .setParameters(methodInterface.getParameters()),
                root);
    }
}
