/*
 * Turns a resolved built-in method call into bytecode. It builds an AsmMethod from the method's
 * defining type, its name, a rewritten signature and an invoke opcode, emits that call, and then
 * emits a type conversion between the method's declared return type and the emitted one. Instance
 * methods on the listed value types are emitted as static calls that take the receiver as an extra
 * first parameter. Any SObject-based parameter or return type is widened to the generic SObject
 * type.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.common.iterable.CaseInsensitiveSet;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import org.objectweb.asm.Opcodes;

import java.util.Set;

class BuiltInMethodMapper {
    /**
     * Names are matched without regard to case, so a call spelled getsobjecttype on an Id still
     * gets the ApexObject return type.
     */
    private static final Set<String> ID_METHOD_NAMES =
            CaseInsensitiveSet.builder().add("getSObjectType").build();

    /**
     * These are the value types whose instance methods are emitted as static calls. Membership is
     * tested by TypeInfo equality on the defining type, so instance methods of any type not listed
     * keep invokevirtual.
     */
    private static final Set<TypeInfo> MAPPED_TYPES =
            ImmutableSet.<TypeInfo>builder()
                    .add(TypeInfos.BLOB)
                    .add(TypeInfos.BOOLEAN)
                    .add(TypeInfos.CURRENCY)
                    .add(TypeInfos.DATE)
                    .add(TypeInfos.DATE_TIME)
                    .add(TypeInfos.DECIMAL)
                    .add(TypeInfos.DOUBLE)
                    .add(TypeInfos.ID)
                    .add(TypeInfos.INTEGER)
                    .add(TypeInfos.LONG)
                    .add(TypeInfos.STRING)
                    .add(TypeInfos.TIME)
                    .build();

    Signature convertSignatureForEmit(final MethodInfo method) {
        Signature signatureToEmit = method.getEmitSignature();

        ImmutableList.Builder<TypeInfo> parameters = ImmutableList.builder();
        // The receiver type goes first, ahead of the declared parameters, because the static call
        // takes the receiver as its first argument. For example, an instance method on String with
        // one String parameter in its emit signature is emitted with parameters (String, String).
        if (convert(method)) {
            parameters.add(method.getDefiningType());
        }
        for (TypeInfo type : signatureToEmit.getParameterTypes()) {
            parameters.add(mapToGenericSObject(type));
        }

        // Id methods such as getSObjectType always return an ApexObject.
        TypeInfo returnType =
                isUseValueTypeMethod(method)
                        ? InternalTypeInfos.APEX_OBJECT
                        : mapToGenericSObject(signatureToEmit.getReturnType());

        return SignatureFactory.create(signatureToEmit.getName(), returnType, parameters.build());
    }

    TypeInfo mapToGenericSObject(TypeInfo type) {
        // Any type whose basic type is SOBJECT becomes the generic SObject type, whether it names
        // a specific object or not; other types pass through unchanged.
        return type.getBasicType() == BasicType.SOBJECT ? TypeInfos.SOBJECT : type;
    }

    /**
     * Whether the method is one of the Id methods whose emitted return type is ApexObject.
     */
    boolean isUseValueTypeMethod(MethodInfo method) {
        return method.getDefiningType().getBasicType() == BasicType.ID
                && ID_METHOD_NAMES.contains(method.getName());
    }

    int convertInvocation(MethodInfo method) {
        // Instance methods on unmapped types use invokevirtual; static methods and
        // instance methods of the mapped value types use invokestatic.
        return !method.getModifiers().has(ModifierTypeInfos.STATIC) && !convert(method)
                ? Opcodes.INVOKEVIRTUAL
                : Opcodes.INVOKESTATIC;
    }

    /**
     * True only for instance methods whose defining type is in MAPPED_TYPES. The same test decides
     * both the extra receiver parameter and the static opcode, so those two always agree.
     */
    private boolean convert(MethodInfo method) {
        return !method.getModifiers().has(ModifierTypeInfos.STATIC)
                && MAPPED_TYPES.contains(method.getDefiningType());
    }

    private AsmMethod createAsmMethodForEmit(MethodInfo method) {
        return AsmMethod.builder()
                .setDefiningTypeAsByteCodeMethodName(method.getDefiningType())
                .setFunction(method.getName())
                .setSignature(convertSignatureForEmit(method))
                .setOpcode(convertInvocation(method))
                .build();
    }

    public void emit(Loc loc, Emitter emitter, MethodInfo method) {
        AsmMethod asmMethod = createAsmMethodForEmit(method);
        emitter.emit(loc, asmMethod);
        // emit conversions if necessary
        TypeConversion.emit(loc, emitter, method.getReturnType(), asmMethod.signature.getReturnType());
    }
}
