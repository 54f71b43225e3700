/*
 * Generates a public bridge equals method with a primitive boolean result for a user method named
 * equals, in any case, that takes one Object and returns Boolean. The bridge loads this and its
 * argument, calls a helper that reaches the user method, unboxes the Boolean, and returns it. The
 * class thereby also has an equals that takes an Object and returns a primitive boolean.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.ast.statement.DefaultStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.member.MethodInfo;
import apex.jorje.semantic.symbol.member.Parameter;
import apex.jorje.semantic.symbol.modifier.Modifiers;
import apex.jorje.semantic.symbol.modifier.SfdcModifier;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.PrimitiveTypeInfo;

import org.objectweb.asm.Opcodes;

public class EqualsBridge implements Bridge {
    public static final String EQUALS = "equals";
    /**
     * The JVM bridge flag marks the method as generated, and this one modifier set is shared by
     * every equals bridge this class creates.
     */
    private static final Modifiers MODIFIERS =
            Modifiers.builder()
                    .addSfdcModifiers(SfdcModifier.EXPLICIT_STATEMENT_EXECUTED)
                    .addJavaModifiers(Opcodes.ACC_PUBLIC, Opcodes.ACC_BRIDGE)
                    .build();
    public static final EqualsBridge INSTANCE = new EqualsBridge();

    private EqualsBridge() {}

    @Override
    public boolean required(MethodInfo methodInfo) {
        // The name check ignores case, so a method called Equals or EQUALS also gets a bridge,
        // which is still named exactly equals.
        return methodInfo.getName().equalsIgnoreCase(EQUALS)
                && methodInfo.getType() == ApexTypeInfo.BOOLEAN
                && methodInfo.getParameters().size() == 1
                && methodInfo.getParameters().get(0).getType() == ApexTypeInfo.OBJECT;
    }

    @Override
    public Method create(final MethodInfo methodInfo) {
        final Statement root =
                new DefaultStatement() {
                    @Override
                    public void emit(EmitContext emitter) {
                        // Slot 0 holds this and slot 1 holds the bridge's single Object parameter.
                        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 1);
                        emitter.emit(
                                Loc._SyntheticLoc(),
                                ObjectMethods.equalsBridge(
                                        methodInfo.getClassType(), methodInfo.getName()));
                        // The helper's result is unboxed with booleanValue, so that IRETURN
                        // returns the primitive boolean the bridge declares.
                        emitter.emit(Loc._SyntheticLoc(), BooleanMethods.booleanValue());
                        emitter.emit(Loc._SyntheticLoc(), Opcodes.IRETURN);
                    }
                };

        return MethodFactory.create(
                MethodInfo.builder()
                        .setClassType(methodInfo.getClassType())
                        .setType(PrimitiveTypeInfo.BOOLEAN)
                        .setName(EQUALS)
                        .setModifiers(MODIFIERS)
                        .setGenerated(MethodInfo.Generated.BRIDGE)
                        .setParameters(new Parameter("object", ApexTypeInfo.OBJECT)),
                root);
    }
}
