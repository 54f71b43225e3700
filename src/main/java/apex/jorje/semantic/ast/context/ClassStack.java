/*
 * Keeps a last-in-first-out stack of per-class emit state. Each entry owns an ASM ClassWriter: the
 * class header is written when the entry is built, and the class is finished when the entry is
 * popped. Each entry also tracks source lines in three bit sets: known, additional and suppressed,
 * where the additional mark outranks suppression.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;
import apex.jorje.semantic.symbol.type.TypeName;
import apex.jorje.semantic.symbol.type.UserTypeInfo;

import com.google.common.collect.Queues;

import java.util.BitSet;
import java.util.Deque;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

/** Stack of class contexts. Used during emit. */
public class ClassStack {
    /**
     * Guava's newArrayDeque gives an ArrayDeque, so push, pop and peek work at the head, and peek
     * returns null when the stack is empty.
     */
    private final Deque<ClassContext> quack = Queues.newArrayDeque();

    public void push(ClassContext clazz) {
        quack.push(clazz);
    }

    public void pop() {
        ClassContext clazz = quack.pop();
        // Popping ends the class through visitEnd, so every member of that class must be emitted
        // before this pop.
        clazz.classWriter.visitEnd();
    }

    public ClassContext peek() {
        return quack.peek();
    }

    public boolean isEmpty() {
        return quack.isEmpty();
    }

    // Represents a class as it's being emitted.
    public static class ClassContext {

        private final UserTypeInfo type;
        private final Loc loc;
        private final ClassWriter classWriter;
        private final BitSet additionalCodeLocations;
        private final BitSet suppressedCodeLocations;
        private final BitSet knownCodeLocations;

        private ClassContext(Builder builder) {
            this.type = builder.type;
            this.loc = type.getModifiers().getLoc();
            this.classWriter = builder.classWriter;
            // Writes the class header at build time: Java 1.1 class version, the type's modifiers
            // plus ACC_SUPER, no generic signature, and the unparameterized superclass and
            // interface names.
            this.classWriter.visit(
                Opcodes.V1_1,
                type.getModifiers().getJavaModifiers() | Opcodes.ACC_SUPER,
                type.getByteCodeName(),
                null,
                TypeName.unparameterizedByteCodeName(type.parents().superType()),
                TypeName.unparameterizedByteCodeNames(type.parents().interfaces()));
            knownCodeLocations = new BitSet();
            additionalCodeLocations = new BitSet();
            suppressedCodeLocations = new BitSet();
        }

        public static Builder builder() {
            return new Builder();
        }

        public UserTypeInfo getType() {
            return type;
        }

        public Loc getLoc() {
            return loc;
        }

        public ClassWriter getClassWriter() {
            return classWriter;
        }

        public void addAdditionalCodeLocation(int line) {
            // A line marked additional drops any earlier suppression and also counts as known.
            suppressedCodeLocations.clear(line);
            knownCodeLocations.set(line);
            additionalCodeLocations.set(line);
        }

        public void addSuppressedCodeLocation(int line) {
            // Suppression is ignored for a line already marked additional, so the additional mark
            // wins whichever call comes first.
            if(additionalCodeLocations.get(line)) {
                return;
            }
            suppressedCodeLocations.set(line);
        }

        public void removeSuppressedCodeLocation(int line) {
            suppressedCodeLocations.clear(line);
        }

        /**
         * Returns the live set, not a copy, so callers' changes show up in this context; the two
         * getters below do the same.
         */
        public BitSet getAdditionalCodeLocations() {
            return additionalCodeLocations;
        }

        public BitSet getSuppressedCodeLocations() {
            return suppressedCodeLocations;
        }

        public BitSet getKnownCodeLocations() {
             return knownCodeLocations;
        }

        /** @return true if this code location wasn't previously known, false if it was already known.
         */
        public boolean setKnownCodeLocations(int line) {
            boolean oldValue = knownCodeLocations.get(line);
            knownCodeLocations.set(line);
            return !oldValue;
        }

        // ---------------------------------------------------------------------
        // Builder
        // ---------------------------------------------------------------------
        public static class Builder {
            private UserTypeInfo type;
            private ClassWriter classWriter;

            private Builder() {
            }

            public ClassContext build() {
                // Without a supplied writer, one is made with COMPUTE_MAXS so ASM computes max
                // stack and locals. The type must be set before build, because the ClassContext
                // constructor reads its modifiers and parents.
                classWriter = classWriter == null
                    ? new ClassWriter(ClassWriter.COMPUTE_MAXS) : classWriter;
                return new ClassContext(this);
            }

            public Builder setClassWriter(ClassWriter classWriter) {
                this.classWriter = classWriter;
                return this;
            }

            public Builder setType(UserTypeInfo type) {
                this.type = type;
                return this;
            }
        }
    }

}
