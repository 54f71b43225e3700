/*
 * Generates a public equals bridge that takes an Object and returns a primitive boolean. It is
 * built for a user method named equals in any letter case that returns Boolean and has one Object
 * parameter. The bridge loads the receiver and the argument and calls a helper obtained from
 * ObjectMethods for the defining type and the user's method name. It then calls booleanValue on
 * the boxed result and returns it with IRETURN.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.ParameterFactory;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import org.objectweb.asm.Opcodes;

public class EqualsBridge implements Bridge {
    public static final EqualsBridge INSTANCE = new EqualsBridge();

    /**
     * Every equals bridge gets these fixed modifiers, whatever modifiers the user method had.
     */
    private static final Modifiers MODIFIERS = Modifiers.builder().addModifiers(
            ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
            ModifierTypeInfos.PUBLIC,
            ModifierTypeInfos.BRIDGE
    ).build();

    private EqualsBridge() {
    }

    @Override
    public boolean required(SymbolResolver symbols, MethodInfo methodInfo) {
        // The name match ignores case, so Equals or EQUALS also qualify. The return and parameter
        // types only need to be equivalent to Boolean and Object, and exactly one parameter is
        // allowed.
        return methodInfo.getName().equalsIgnoreCase("equals") &&
                TypeInfoEquivalence.isEquivalent(methodInfo.getReturnType(), TypeInfos.BOOLEAN) &&
                methodInfo.getParameterTypes().size() == 1 &&
                TypeInfoEquivalence.isEquivalent(methodInfo.getParameterTypes().get(0), TypeInfos.OBJECT);
    }

    @Override
    public Method create(final MethodInfo methodInfo) {
        // The body is written straight to bytecode instead of being built from statements.
        Statement root = new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                // Slot 0 holds the receiver and slot 1 the single Object argument.
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 1);
                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.equalsBridge(
                        methodInfo.getDefiningType(),
                        methodInfo.getName()));
                // booleanValue turns the boxed result into a primitive, which IRETURN can return
                // for the primitive boolean return type declared below.
                emitter.emit(Loc._SyntheticLoc(), BooleanMethods.booleanValue());
                emitter.emit(Loc._SyntheticLoc(), Opcodes.IRETURN);
            }
        };

        // The name is always spelled equals, whatever case the user wrote. The return type is the
        // internal primitive boolean, not the Apex Boolean type the user method returns.
        return MethodFactory.create(
                StandardMethodInfo.builder()
                        .setDefiningType(methodInfo.getDefiningType())
                        .setReturnType(InternalTypeInfos.PRIMITIVE_BOOLEAN)
                        .setName("equals")
                        .setModifiers(MODIFIERS)
                        .setGenerated(Generated.BRIDGE)
                        .setParameters(ParameterFactory.create("object", TypeInfos.OBJECT)),
                root);
    }
}
