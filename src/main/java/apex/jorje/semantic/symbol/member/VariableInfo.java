/*
 * Holds one local variable's name, declared type, enclosing class type and modifiers, built
 * through the nested Builder, and assigns it a local slot only when bytecode is emitted. The first
 * getPosition(EmitContext) call takes a slot from the method on top of the emitter's method stack
 * and declares the variable to the emitter. Later calls return that cached slot.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.symbol.modifier.Modifiers;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Objects;

import java.lang.reflect.Modifier;

public class VariableInfo implements Variable {

    private final TypeInfo type;
    private final TypeInfo classType;
    private final Identifier name;

    private final Modifiers modifiers;


    /**
     * Starts at -1, meaning no slot yet; set by the first getPosition(EmitContext) call and kept
     * for every later call.
     */
    private int position;

    private VariableInfo(Builder builder) {
        this.type = builder.type;
        this.name = builder.name;
        this.modifiers = builder.modifiers;
        this.classType = builder.classType;
        this.position = -1;
    }


    public static Builder builder() {
        return new VariableInfo.Builder();
    }


    /**
     * Builds the implicit receiver: named "this" with a synthetic location, typed as the class
     * itself, and final. VariableTableImpl.add accepts this name only as the first entry of the
     * sole open scope.
     */
    public static VariableInfo buildThis(TypeInfo classType) {
        Modifiers modifiers = Modifiers.builder().setJavaModifiers(Modifier.FINAL).build();
        return builder().setClassType(classType).setType(classType).setName("this").setModifiers(modifiers).build();
    }


    public String getName() {
        return name.value;
    }


    public String getByteCodeName() {
        return getName();
    }


    public Loc getLoc() {
        return name.loc;
    }


    public TypeInfo getClassType() {
        return classType;
    }


    public TypeInfo getType() {
        return type;
    }


    public Modifiers getModifiers() {
        return modifiers;
    }


    /**
     * Always false, so VariableTableImpl.add accepts every VariableInfo as a local variable.
     */
    public boolean isInstance() {
        return false;
    }


    public boolean hasAccessor() {
        return false;
    }


    /**
     * Allocates a local variable slot on first use and reuses it on later calls.
     */
    public int getPosition(EmitContext emitter) {
        // Any value of 0 or more means a slot was already taken, so all loads and stores for this
        // variable share one slot.
        if (position > -1) {
            return position;
        }

        // The slot comes from the method currently on top of the emitter's method stack, so a
        // method must be on that stack before the first call.
        position = emitter.getMethodStack().peek().getLocalVariables().add();

        // Declares the variable to the emitter with its name, its type's signature and the new
        // slot.
        emitter.emitLocalVariable(getName(), type.getTypeSignature(), position);
        return position;
    }


    /**
     * Without an emitter no slot can be allocated, so this overload always throws.
     */
    public int getPosition() {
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

    /**
     * Collects the four required values. build() checks them only through assertions, so with
     * assertions disabled a value that was never set reaches the instance as null.
     */
    public static class Builder {
        private Identifier name;
        private TypeInfo classType;
        private TypeInfo type;
        private Modifiers modifiers;


        public Builder setName(String name) {
            // Wraps the plain string in an Identifier with a synthetic location, which getLoc then
            // returns.
            return setName(Identifier._Identifier(Loc._SyntheticLoc(), name));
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


        public VariableInfo build() {
            assert this.name != null : "name not set";
            assert this.type != null : "type not set";
            assert this.modifiers != null : "modifiers not set";
            assert this.classType != null : "classType not set";
            return new VariableInfo(this);
        }
    }
}
