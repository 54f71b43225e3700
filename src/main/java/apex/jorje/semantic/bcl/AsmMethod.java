package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import org.objectweb.asm.Opcodes;

import java.util.Arrays;
import java.util.List;

/**
 * Describes a JVM method call target: opcode, owner, name and signature.
 */
public class AsmMethod {
    public static final String STATIC_INIT = "<clinit>";
    public static final String INIT = "<init>";

    // The VM instruction to use for invocation
    public final int opcode;

    // Where the method lives
    public final String definingType;

    // The name of the method
    public final String function;

    // The signature to use
    public final Signature signature;

    // Whether the defining type is an interface
    public final boolean definerInterface;

    private AsmMethod(Builder builder) {
        this.opcode = builder.opcode;
        this.definingType = builder.definingType;
        this.function = builder.function;
        this.signature = builder.signature;
        this.definerInterface = builder.definerInterface;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private int opcode;

        private String definingType;

        private String function;

        private Signature signature;

        private boolean definerInterface = false;

        private Builder() {
        }

        /**
         * Uses the type's method-style bytecode name; an interface type also switches the opcode
         * to invokeinterface, and a class owner switches invokeinterface back to invokevirtual.
         */
        public Builder setDefiningTypeAsByteCodeMethodName(TypeInfo definingType) {
            this.definingType = definingType.getByteCodeMethodName();
            updateInvocationIfInterface(definingType);
            return this;
        }

        /**
         * Sets the owner from the type's bytecode name, and an interface owner also selects
         * invokeinterface; a class owner switches invokeinterface back to invokevirtual.
         */
        public Builder setDefiningTypeAsByteCodeName(TypeInfo definingType) {
            this.definingType = definingType.getByteCodeName();
            updateInvocationIfInterface(definingType);
            return this;
        }

        /**
         * Takes a raw name, so the opcode is never adjusted for interfaces here.
         */
        public Builder setDefiningTypeName(String definingType) {
            this.definingType = definingType;
            return this;
        }

        private void updateInvocationIfInterface(TypeInfo definingType) {
            if(definingType.getUnitType() == UnitType.INTERFACE) {
                invokeInterface();
            } else if (opcode == Opcodes.INVOKEINTERFACE) {
                definerInterface = false;
                invokeVirtual();
            }
        }

        public Builder setFunction(String function) {
            this.function = function;
            return this;
        }

        public Builder setSignature(TypeInfo returnType, TypeInfo... paramTypes) {
            return setSignature(returnType, Arrays.asList(paramTypes));
        }

        public Builder setSignature(TypeInfo returnType, List<TypeInfo> paramTypes) {
            // The signature name is left empty; the method name is carried separately in function.
            this.signature = SignatureFactory.create("", returnType, paramTypes);
            return this;
        }

        public Builder setSignature(Signature signature) {
            this.signature = signature;
            return this;
        }

        public Builder setOpcode(int opcode) {
            this.opcode = opcode;
            return this;
        }

        /**
         * Returns a new builder, not this one, so settings already made on this builder are not
         * carried over; only static, virtual and special calls are accepted, and anything else
         * throws.
         */
        public Builder invoke(InvocationType invocationType) {
            Builder builder = builder();
            switch(invocationType) {
                case STATIC:
                    return builder.invokeStatic();
                case VIRTUAL:
                    return builder.invokeVirtual();
                case SPECIAL:
                    return builder.invokeSpecial();
                default:
                    throw new UnsupportedOperationException(Builder.class.getSimpleName() + " doesn't support these?");
            }
        }

        public Builder invokeVirtual() {
            return setOpcode(Opcodes.INVOKEVIRTUAL);
        }

        public Builder invokeStatic() {
            return setOpcode(Opcodes.INVOKESTATIC);
        }

        public Builder invokeSpecial() {
            return setOpcode(Opcodes.INVOKESPECIAL);
        }

        /**
         * Also flags the owner as an interface so callers can emit the matching call form.
         */
        public Builder invokeInterface() {
            this.definerInterface = true;
            return setOpcode(Opcodes.INVOKEINTERFACE);
        }

        /**
         * The checks run only with assertions enabled; opcode 0 means no invoke method was called.
         */
        public AsmMethod build() {
            assert opcode != 0;
            assert definingType != null;
            assert function != null;
            assert signature != null;

			/* TODO: Better type validation?
             * Can't do reasonable for an interface because multiple interface inheritance is allowed
			 *
             * Even worse, can't do reasonable for Object.
             * Many classes e.g. String share the same function names, e.g. String.compareTo and Integer.compareTo
             * Some folks use Object APIs within contact to call and so either the calling type or defining type must be Obj
             */
            return new AsmMethod(this);
        }
    }
}
