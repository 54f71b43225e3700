/*
 * Describes a local variable or the implicit this of a method body, and assigns its slot lazily
 * when code is emitted. A Builder checks and copies the name, type, modifiers and owning class.
 * The first time the variable is used in a method context, getPosition asks the context on top of
 * the emitter's MethodStack for a new slot and records a debug entry through the emitter. While
 * that context stays on top, the same slot is reused.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.symbol.modifier.Modifiers;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Objects;

import java.lang.reflect.Modifier;

public class LocalInfo implements Variable {
    private final TypeInfo type;
    private final Identifier name;
    private final Modifiers modifiers;
    private final TypeInfo classType;
    /**
     * Slot index in the current method's local variables; it is -1 until the variable is first
     * emitted.
     */
    private int position;
    /**
     * Method context the slot was allocated in; a different context on top of the stack forces a
     * new slot.
     */
    private MethodStack.MethodContext context;

    private LocalInfo(Builder builder) {
        this.type = builder.type;
        this.name = builder.name;
        this.modifiers = builder.modifiers;
        this.classType = builder.classType;
        this.position = -1;
        this.context = null;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Creates the final local named this, whose type is the enclosing class itself.
     */
    public static LocalInfo buildThis(TypeInfo classType) {
        Modifiers modifiers = Modifiers.builder().setJavaModifiers(Modifier.FINAL).build();
        return builder()
                .setClassType(classType)
                .setType(classType)
                .setName("this")
                .setModifiers(modifiers)
                .build();
    }

    @Override
    public String getName() {
        return name.value;
    }

    @Override
    public String getByteCodeName() {
        return this.getName();
    }

    @Override
    public Loc getLoc() {
        return name.loc;
    }

    @Override
    public TypeInfo getClassType() {
        return classType;
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    @Override
    public Modifiers getModifiers() {
        return modifiers;
    }

    @Override
    public boolean isInstance() {
        // Locals always report false, which LocalTableImpl.add requires.
        return false;
    }

    @Override
    public boolean hasAccessor() {
        return false;
    }

    @Override
    public int getPosition(EmitContext emitter) {
        // The cached slot is reused only when it has been assigned and the same method context is
        // still on top; for example, a variable first given slot 3 returns 3 on later uses in that
        // method.
        if (position > -1 && emitter.getMethodStack().peek() == context) {
            return position;
        }
        context = emitter.getMethodStack().peek();
        // Each allocation calls add on the context's local variable list, which returns the new
        // slot.
        position = emitter.getMethodStack().peek().getLocalVariables().add();
        // `this` is ALWAYS at position 0 no matter what
        if (position > 0 && this.getName().equals("this")) {
            position = 0;
            return 0;
        }
        emitter.emitLocalVariable(this.getName(), type.getTypeSignature(), position);
        return position;
    }

    @Override
    public int getPosition() {
        // A local has no position without an emitter, so callers must use
        // getPosition(EmitContext).
        throw new UnsupportedOperationException("variable needs an emit context");
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("name", name)
                .add("type", type)
                .add("modifiers", modifiers)
                .add("position", position)
                .toString();
    }

    public static class Builder {
        private Identifier name;
        private TypeInfo classType;
        private TypeInfo type;
        private Modifiers modifiers;

        public Builder setName(String name) {
            return this.setName(Identifier._Identifier(Loc._SyntheticLoc(), name));
        }

        public Builder setName(Identifier name) {
            this.name = name;
            return this;
        }

        public Builder setType(TypeInfo type) {
            this.type = type;
            return this;
        }

        public Builder setClassType(TypeInfo classType) {
            this.classType = classType;
            return this;
        }

        public Builder setModifiers(Modifiers modifiers) {
            this.modifiers = modifiers;
            return this;
        }

        /**
         * All four properties are required; the checks run only with assertions enabled.
         */
        public LocalInfo build() {
            assert this.name != null : "name not set";
            assert this.type != null : "type not set";
            assert this.modifiers != null : "modifiers not set";
            assert this.classType != null : "classType not set";
            return new LocalInfo(this);
        }
    }
}
