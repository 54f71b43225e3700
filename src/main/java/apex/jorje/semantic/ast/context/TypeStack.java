/*
 * Holds the stack of classes being written. Each TypeContext pairs a code unit with the ASM
 * ClassWriter that receives its bytecode and with three bit sets of line numbers for code
 * coverage. Building a context writes the class header at once, and popping it calls visitEnd, so
 * members must be written while the context is on the stack. A line marked additional is also
 * marked known and is never suppressed: a later request to suppress it is ignored, though
 * removeSuppressedCodeLocation clears suppression without that check.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

import com.google.common.collect.Queues;

import java.util.BitSet;
import java.util.Deque;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

public class TypeStack {
    private final Deque<TypeContext> quack = Queues.newArrayDeque();

    public void push(final TypeContext clazz) {
        quack.push(clazz);
    }

    public void pop() {
        // visitEnd ends the class in ASM, so the popped context's writer should receive nothing
        // further.
        final TypeContext clazz = quack.pop();
        clazz.classWriter.visitEnd();
    }

    public TypeContext peek() {
        return quack.peek();
    }

    public boolean isEmpty() {
        return quack.isEmpty();
    }

    public static class TypeContext {
        private final CodeUnitDetails type;
        private final Loc loc;
        private final ClassWriter classWriter;
        //Code Coverage metadata
        private final BitSet additionalCodeLocations;
        private final BitSet suppressedCodeLocations;
        private final BitSet knownCodeLocations;

        private TypeContext(final Builder builder) {
            this.type = builder.codeUnit;
            this.loc = type.getType().getModifiers().getLoc();
            this.classWriter = builder.classWriter;

            // Writes the header with class version 1.1, the type's modifiers plus ACC_SUPER, no
            // generic signature, and erased names for the supertype and the immediate interfaces.
            classWriter.visit(
                    Opcodes.V1_1,
                    type.getType().getModifiers().getJavaModifiers() | Opcodes.ACC_SUPER,
                    type.getType().getByteCodeName(),
                    null,
                    TypeNameUtil.erasedByteCodeName(type.getType().parents().superType()),
                    TypeNameUtil.erasedByteCodeNames(type.getType().parents().immediateInterfaces())
            );
            this.knownCodeLocations = new BitSet();
            this.additionalCodeLocations = new BitSet();
            this.suppressedCodeLocations = new BitSet();

        }

        public static Builder builder() {
            return new Builder();
        }

        public CodeUnitDetails getType() {
            return type;
        }

        public Loc getLoc() {
            return loc;
        }

        public ClassWriter getClassWriter() {
            return classWriter;
        }

        public void addAdditionalCodeLocation(int line) {
            this.suppressedCodeLocations.clear(line);
            this.knownCodeLocations.set(line);
            this.additionalCodeLocations.set(line);
        }


        public void addSuppressedCodeLocation(int line) {
            if (additionalCodeLocations.get(line)) {
                return;
            }
            this.suppressedCodeLocations.set(line);
        }

        public void removeSuppressedCodeLocation(int line) {
            suppressedCodeLocations.clear(line);
        }

        /**
         * The getters return the live sets, so changes a caller makes to them alter this context.
         */
        public BitSet getAdditionalCodeLocations() {
            return this.additionalCodeLocations;
        }

        public BitSet getSuppressedCodeLocations() {
            return suppressedCodeLocations;
        }

        public BitSet getKnownCodeLocations() {
            return this.knownCodeLocations;
        }


        public boolean setKnownCodeLocations(int line) {
            boolean oldValue = this.knownCodeLocations.get(line);
            this.knownCodeLocations.set(line);
            return !oldValue;
        }

        public static class Builder {
            private CodeUnitDetails codeUnit;
            private ClassWriter classWriter;

            /**
             * Obtained through TypeContext.builder(). A codeUnit must be set before build, because
             * the constructor calls getType on it at once.
             */
            private Builder() {
            };

            public TypeContext build() {
                // Without a supplied writer, a new one computes max stack and locals but not stack
                // map frames; a supplied writer is used as it is.
                classWriter = classWriter == null ? new ClassWriter(ClassWriter.COMPUTE_MAXS) : classWriter;
                return new TypeContext(this);
            }

            public Builder setClassWriter(final ClassWriter classWriter) {
                this.classWriter = classWriter;
                return this;
            }

            public Builder setCodeUnit(final CodeUnitDetails codeUnit) {
                this.codeUnit = codeUnit;
                return this;
            }
        }
    }
}
