/*
 * Generates a bridge for any method whose canonical name differs from its name. The bridge is
 * named with the method's mangled name and keeps its return type, parameters and modifiers, minus
 * abstract and plus bridge. It forwards the receiver and every argument through invokespecial to
 * the mangled canonical name in the defining type. The body assumes an instance method and picks
 * its return opcode from the method on top of the emitter's method stack.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import org.objectweb.asm.Opcodes;

public class InheritanceBridge implements Bridge {
    public static final InheritanceBridge INSTANCE = new InheritanceBridge();

    private InheritanceBridge() {
    }

    @Override
    public boolean required(SymbolResolver symbols, MethodInfo methodInfo) {
        // The comparison is case-sensitive, so names that differ only in letter case also trigger
        // a bridge.
        return !methodInfo.getCanonicalName().equals(methodInfo.getName());
    }

    @Override
    public Method create(final MethodInfo methodInfo) {
        // Abstract is dropped because the bridge has a body. The other modifiers are copied as
        // they are, including static if present.
        final Modifiers modifiers = methodInfo.getModifiers().copy()
                .removeModifiers(ModifierTypeInfos.ABSTRACT)
                .addModifiers(ModifierTypeInfos.BRIDGE)
                .build();

        Statement root = new SimpleStatement(SimpleStatement.Returnable.YES) {
            @Override
            public void emit(Emitter emitter) {
                // The body always loads a receiver from slot 0, so it assumes the bridge is not
                // static.
                assert !modifiers.has(ModifierTypeInfos.STATIC);

                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                // Arguments occupy slots 1 through n and each is loaded with ALOAD as a reference.
                // With two parameters this emits ALOAD 1 and then ALOAD 2.
                for (int i = 0; i < methodInfo.getParameterTypes().size(); i++) {
                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, i + 1);
                }

                // invokespecial calls the named method of the defining type directly, without
                // virtual dispatch.
                AsmMethod bridge = AsmMethod.builder()
                        .invokeSpecial()
                        .setDefiningTypeAsByteCodeMethodName(methodInfo.getDefiningType())
                        .setFunction(methodInfo.getMangledCanonicalName())
                        .setSignature(methodInfo.getSignature())
                        .build();
                emitter.emit(Loc._SyntheticLoc(), bridge);

                // ARETURN is emitted when the method context on top of the emitter's stack has a
                // return value, and RETURN otherwise.
                MethodStack.MethodContext method = emitter.getMethodStack().peek();

                emitter.emit(Loc._SyntheticLoc(), method.getMethodInfo().hasReturnValue() ? Opcodes.ARETURN : Opcodes.RETURN);
            }
        };

        return MethodFactory.create(
                StandardMethodInfo.builder()
                        .setDefiningType(methodInfo.getDefiningType())
                        .setReturnType(methodInfo.getReturnType())
                        .setName(methodInfo.getMangledName())
                        .setModifiers(modifiers)
                        .setGenerated(Generated.BRIDGE)
                        .setParameters(methodInfo.getParameters()),
                root);
    }
}
