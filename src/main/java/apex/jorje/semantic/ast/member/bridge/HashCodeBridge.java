/*
 * Generates a public hashCode bridge with no parameters that returns a primitive int. It is built
 * for a user method named hashCode in any letter case that returns Integer and takes no
 * parameters. The bridge loads the receiver and calls a helper from ObjectMethods tied to the
 * defining type and the user's method name. It then converts the boxed result with intValue and
 * returns it with IRETURN.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;
import org.objectweb.asm.Opcodes;

public class HashCodeBridge implements Bridge {
    private static final Modifiers MODIFIERS = Modifiers.builder().addModifiers(
            ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
            ModifierTypeInfos.PUBLIC,
            ModifierTypeInfos.BRIDGE).build();
    public static final HashCodeBridge INSTANCE = new HashCodeBridge();

    private HashCodeBridge() {
    }

    @Override
    public boolean required(SymbolResolver symbols, MethodInfo methodInfo) {
        // Unlike the equals check, the return type must equal Integer exactly rather than merely
        // be equivalent to it. Case is still ignored in the name.
        return methodInfo.getName().equalsIgnoreCase("hashCode") &&
                methodInfo.getReturnType().equals(TypeInfos.INTEGER) &&
                methodInfo.getParameterTypes().isEmpty();
    }

    @Override
    public Method create(final MethodInfo methodInfo) {
        Statement root = new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                // Only the receiver is loaded, since hashCode takes no arguments.
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.hashCodeBridge(
                        methodInfo.getDefiningType(),
                        methodInfo.getName()));
                // intValue turns the boxed Integer into the int that IRETURN returns.
                emitter.emit(Loc._SyntheticLoc(), IntegerMethods.intValue());
                emitter.emit(Loc._SyntheticLoc(), Opcodes.IRETURN);
            }
        };

        // The name is always spelled hashCode, whatever case the user wrote, and the return type
        // is the internal primitive int.
        return MethodFactory.create(
                StandardMethodInfo.builder()
                        .setDefiningType(methodInfo.getDefiningType())
                        .setReturnType(InternalTypeInfos.PRIMITIVE_INTEGER)
                        .setName("hashCode")
                        .setModifiers(MODIFIERS)
                        .setGenerated(Generated.BRIDGE),
                root);
    }
}
