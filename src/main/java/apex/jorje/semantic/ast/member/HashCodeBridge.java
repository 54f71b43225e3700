/*
 * Generates a public bridge hashCode method with a primitive int result for a user method named
 * hashCode, in any case, that takes no parameters and returns Integer. The bridge loads this,
 * calls a helper that reaches the user method, unboxes the Integer, and returns it.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.ast.statement.DefaultStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.member.MethodInfo;
import apex.jorje.semantic.symbol.modifier.Modifiers;
import apex.jorje.semantic.symbol.modifier.SfdcModifier;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.PrimitiveTypeInfo;

import org.objectweb.asm.Opcodes;

public class HashCodeBridge implements Bridge {
    public static final String HASH_CODE = "hashCode";
    private static final Modifiers MODIFIERS =
            Modifiers.builder()
                    .addSfdcModifiers(SfdcModifier.EXPLICIT_STATEMENT_EXECUTED)
                    .addJavaModifiers(Opcodes.ACC_PUBLIC, Opcodes.ACC_BRIDGE)
                    .build();
    public static final HashCodeBridge INSTANCE = new HashCodeBridge();

    private HashCodeBridge() {}

    @Override
    public boolean required(MethodInfo methodInfo) {
        // Both the Integer return type and the empty parameter list are required; a hashCode that
        // has parameters or another return type gets no bridge.
        return methodInfo.getName().equalsIgnoreCase(HASH_CODE)
                && methodInfo.getType() == ApexTypeInfo.INTEGER
                && methodInfo.getParameters().size() == 0;
    }

    @Override
    public Method create(final MethodInfo methodInfo) {
        final Statement root =
                new DefaultStatement() {
                    @Override
                    public void emit(EmitContext emitter) {
                        // Slot 0 is this; the bridge has no parameters, so nothing else is loaded.
                        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                        emitter.emit(
                                Loc._SyntheticLoc(),
                                ObjectMethods.hashCodeBridge(
                                        methodInfo.getClassType(), methodInfo.getName()));
                        // intValue turns the boxed result into the int that IRETURN and the
                        // declared primitive return type expect.
                        emitter.emit(Loc._SyntheticLoc(), IntegerMethods.intValue());
                        emitter.emit(Loc._SyntheticLoc(), Opcodes.IRETURN);
                    }
                };

        // The bridge is always named exactly hashCode, whatever case the user method used.
        return MethodFactory.create(
                MethodInfo.builder()
                        .setClassType(methodInfo.getClassType())
                        .setType(PrimitiveTypeInfo.INTEGER)
                        .setName(HASH_CODE)
                        .setModifiers(MODIFIERS)
                        .setGenerated(MethodInfo.Generated.BRIDGE),
                root);
    }
}
