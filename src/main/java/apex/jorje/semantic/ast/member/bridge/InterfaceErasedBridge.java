/*
 * Generates a second-level bridge when a method's interface method itself implements another
 * interface method whose return type is a type argument. No bridge is made when the class method
 * already returns exactly Object. The bridge takes that inner method's mangled name, returns
 * Object and declares its parameters as converted by ArgumentTypeInfoConverter. The body converts
 * each argument to the class method's parameter type, invokes the class method and returns the
 * result without converting it. create relies on required having found both interface levels
 * non-null.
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
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import org.objectweb.asm.Opcodes;

import java.util.List;

public class InterfaceErasedBridge implements Bridge {
    public static final InterfaceErasedBridge INSTANCE = new InterfaceErasedBridge();

    private InterfaceErasedBridge() {
    }

    @Override
    public boolean required(SymbolResolver symbols, MethodInfo methodInfo) {
        // First level: the interface method that the class method implements. Without it there is
        // nothing to bridge.
        MethodInfo parameterizedMethodInterface = methodInfo.getMethodInterface();
        if (parameterizedMethodInterface == null) {
            return false;
        }

        // Second level: the method that the interface method itself implements.
        MethodInfo unparameterizedMethodInterface = parameterizedMethodInterface.getMethodInterface();
        return unparameterizedMethodInterface != null &&
                unparameterizedMethodInterface.getReturnType().accept(new TypeInfoVisitor.Default<Boolean>(){
                    @Override
                    protected Boolean _default(TypeInfo m) {
                        return false;
                    }

                    @Override
                    public Boolean visit(ArgumentTypeInfo m) {
                        return true;
                    }
                }) &&
                !methodInfo.getReturnType().equals(TypeInfos.OBJECT);
    }

    @Override
    public Method create(final MethodInfo methodInfo) {
        MethodInfo parameterizedMethodInterface = methodInfo.getMethodInterface();
        MethodInfo unparameterizedMethodInterface = parameterizedMethodInterface.getMethodInterface();

        // These are the bridge's own parameters. Each one's type is also the source type when the
        // matching argument is converted below.
        final List<Parameter> reifiedParameters = ArgumentTypeInfoConverter.convertTypes(unparameterizedMethodInterface.getParameters());

        // Static and abstract are removed and bridge is added, so the bridge is a concrete
        // instance method.
        Modifiers modifiers = methodInfo.getModifiers().copy()
                .removeModifiers(ModifierTypeInfos.STATIC, ModifierTypeInfos.ABSTRACT)
                .addModifiers(ModifierTypeInfos.BRIDGE)
                .build();

        Statement root = new SimpleStatement(SimpleStatement.Returnable.YES) {
            @Override
            public void emit(Emitter emitter) {
                // The receiver is loaded only for an instance target; a static target is called
                // with INVOKESTATIC.
                if (!methodInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                }

                // Argument i sits in slot i+1 of the non-static bridge. It is converted from the
                // bridge's parameter type to the class method's type.
                for (int i = 0; i < methodInfo.getParameterTypes().size(); i++) {
                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, i + 1);
                    TypeConversion.emit(
                            Loc._SyntheticLoc(),
                            emitter,
                            reifiedParameters.get(i).getType(),
                            methodInfo.getParameterTypes().get(i));
                }

                int opcode = methodInfo.getModifiers().has(ModifierTypeInfos.STATIC) ? Opcodes.INVOKESTATIC : Opcodes.INVOKEVIRTUAL;

                AsmMethod bridge = AsmMethod.builder()
                        .setOpcode(opcode)
                        .setDefiningTypeAsByteCodeMethodName(methodInfo.getDefiningType())
                        .setFunction(methodInfo.getMangledCanonicalName())
                        .setSignature(methodInfo.getSignature())
                        .build();
                emitter.emit(Loc._SyntheticLoc(), bridge);

                // Unlike the first-level interface bridge, the result is returned without
                // conversion. ARETURN is used when the class method returns a value and RETURN
                // otherwise.
                emitter.emit(Loc._SyntheticLoc(), methodInfo.hasReturnValue() ? Opcodes.ARETURN : Opcodes.RETURN);
            }
        };

        // The return type is always Object, whatever the class method returns.
        return MethodFactory.create(
                StandardMethodInfo.builder()
                    .setDefiningType(methodInfo.getDefiningType())
                    .setReturnType(TypeInfos.OBJECT)
                    .setName(unparameterizedMethodInterface.getMangledName())
                    .setModifiers(modifiers)
                    .setGenerated(Generated.BRIDGE)
                    .setParameters(reifiedParameters),
                root);
    }
}
