/*
 * Generates a bridge that lets a class method serve the interface method it implements when the
 * two don't line up. That is the case when the interface is a user generic interface, the return
 * types are at a nonzero distance, the signatures differ, the class method is static, or the names
 * differ. The bridge takes its name, return type and parameters from the interface side. It
 * converts each argument to the class method's parameter type, invokes the class method, converts
 * the result back and returns it. create reads the interface method without a null check, so it
 * relies on required having returned true.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodNameMangler;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import org.objectweb.asm.Opcodes;

import java.util.List;

public class InterfaceBridge implements Bridge {
    public static final InterfaceBridge INSTANCE = new InterfaceBridge();

    private InterfaceBridge() {
    }

    @Override
    public boolean required(SymbolResolver symbols, MethodInfo methodInfo) {
        // Null when the method implements no interface method; then no bridge is needed.
        MethodInfo methodInterface = methodInfo.getMethodInterface();

        return methodInterface != null && (
                GenericTypeInfoUtil.isUserGenericInterface(methodInterface.getDefiningType()) ||
                        Distance.get().getDistance(symbols,
                                methodInterface.getReturnType(),
                                methodInfo.getReturnType()) != 0 ||
                        !methodInfo.getSignature().equalsSignature(methodInterface.getSignature()) ||
                        methodInfo.getModifiers().has(ModifierTypeInfos.STATIC) ||
                        !methodInfo.getName().equals(methodInterface.getName()));
    }

    @Override
    public Method create(final MethodInfo methodInfo) {
        MethodInfo methodInterface = methodInfo.getMethodInterface();
        // For a user generic interface, the name is mangled from the interface type and method
        // name, and a method with a return value returns Object.
        boolean isUserGenericInterface = GenericTypeInfoUtil.isUserGenericInterface(methodInterface.getDefiningType());

        final String name = isUserGenericInterface ?
                MethodNameMangler.getGenericInterfaceMangled(methodInterface.getDefiningType(), methodInterface.getName()) :
                methodInterface.getMangledName();

        // A void method keeps the interface's return type, even for a generic interface.
        final TypeInfo returnType = isUserGenericInterface && methodInfo.hasReturnValue() ?
                TypeInfos.OBJECT :
                methodInterface.getReturnType();

        // If the interface method itself implements another interface method, the parameters come
        // from that method and are converted by ArgumentTypeInfoConverter. Otherwise the interface
        // method's parameters are used as they are.
        final List<Parameter> parameters = methodInterface.getMethodInterface() != null ?
                ArgumentTypeInfoConverter.convertTypes(methodInterface.getMethodInterface().getParameters()) : methodInterface.getParameters();

        // Static is removed as well as abstract, so the bridge is an instance method even when the
        // class method is static.
        Modifiers modifiers = methodInfo.getModifiers().copy()
                .removeModifiers(ModifierTypeInfos.STATIC, ModifierTypeInfos.ABSTRACT)
                .addModifiers(ModifierTypeInfos.BRIDGE)
                .build();

        Statement root = new SimpleStatement(SimpleStatement.Returnable.YES) {
            @Override
            public void emit(Emitter emitter) {
                // The receiver is loaded only for an instance target. A static target is reached
                // through INVOKESTATIC without one.
                if (!methodInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                }
                // Because the bridge is non-static, slot 0 is its receiver and argument i sits in
                // slot i+1. Each argument is converted from the bridge's parameter type to the
                // class method's type. With two parameters this loads slot 1 and converts it, then
                // loads slot 2 and converts it.
                for (int i = 0; i < methodInfo.getParameterTypes().size(); i++) {
                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, i + 1);
                    TypeConversion.emit(Loc._SyntheticLoc(), emitter, parameters.get(i).getType(), methodInfo.getParameterTypes().get(i));
                }

                int opcode = methodInfo.getModifiers().has(ModifierTypeInfos.STATIC) ? Opcodes.INVOKESTATIC : Opcodes.INVOKEVIRTUAL;

                AsmMethod bridge = AsmMethod.builder()
                        .setOpcode(opcode)
                        .setDefiningTypeAsByteCodeMethodName(methodInfo.getDefiningType())
                        .setFunction(methodInfo.getMangledCanonicalName())
                        .setSignature(methodInfo.getSignature())
                        .build();
                emitter.emit(Loc._SyntheticLoc(), bridge);
                // The class method's result is converted to the bridge's return type, for example
                // to Object for a user generic interface.
                TypeConversion.emit(Loc._SyntheticLoc(), emitter, methodInfo.getReturnType(), returnType);

                // ARETURN is used when the class method returns a value and RETURN when it is
                // void.
                emitter.emit(Loc._SyntheticLoc(), methodInfo.hasReturnValue() ? Opcodes.ARETURN : Opcodes.RETURN);
            }
        };

        return MethodFactory.create(
                StandardMethodInfo.builder()
                        .setDefiningType(methodInfo.getDefiningType())
                        .setReturnType(returnType)
                        .setName(name)
                        .setModifiers(modifiers)
                        .setGenerated(Generated.BRIDGE)
                        .setParameters(parameters),
                root);
    }
}
