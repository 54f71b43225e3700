/*
 * Describes one declared field. A Builder collects the name, the resolved type or an unresolved
 * type reference, the modifiers, the owning class, the constant value, the accessor flag and the
 * position. build then resolves the type through the SymbolResolver before the immutable FieldInfo
 * is created. The constructor derives the byte-code name from the owning unit type and the static
 * modifier, so classType and modifiers must be set before building.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.symbol.modifier.Modifiers;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class FieldInfo implements Variable {
    /**
     * Prefix prepended to the byte-code name of static fields, except in triggers and enums.
     */
    static final String STATIC_NAME_STRING = "_static_";

    private final String name;
    private final String byteCodeName;
    private final Loc loc;
    private final TypeInfo classType;
    private final TypeInfo type;
    private final Modifiers modifiers;
    private final boolean hasAccessor;
    private final Object value;
    private final int position;

    private FieldInfo(Builder builder) {
        type = builder.type;
        name = builder.name.value;
        // Triggers and enums keep the source name; any other unit type prefixes static fields, so
        // a static field count becomes _static_count while an instance field stays count.
        switch (builder.classType.getUnitType()) {
            case TRIGGER:
            case ENUM:
                byteCodeName = builder.name.value;
                break;
            default:
                byteCodeName = (builder.modifiers.isStatic() ? STATIC_NAME_STRING : "") + builder.name.value;
                break;
        }
        // The location comes from the identifier, so a name set from a plain String carries a
        // synthetic location.
        loc = builder.name.loc;
        modifiers = builder.modifiers;
        hasAccessor = builder.hasAccessor;
        value = builder.value;
        position = builder.position;
        classType = builder.classType;

    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getByteCodeName() {
        return byteCodeName;
    }

    @Override
    public Loc getLoc() {
        return loc;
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
        // Fields always report true, which LocalTableImpl.add relies on to reject them as locals.
        return true;
    }

    @Override
    public boolean hasAccessor() {
        return hasAccessor;
    }

    @Override
    public int getPosition(EmitContext emitter) {
        // A field's position is fixed at build time through setPosition, so the emit-context
        // variant is not supported; callers use getPosition().
        throw new UnsupportedOperationException("field doesn't emit a position");
    }

    @Override
    public int getPosition() {
        return position;
    }

    public Object getValue() {
        return value;
    }

    public static class Builder {
        private Identifier name;
        private Modifiers modifiers;
        private TypeInfo type;
        private TypeRef typeRef;
        /**
         * Stays null unless setValue is called, and only a string literal initializer makes it
         * non-null.
         */
        private Object value = null;
        private boolean hasAccessor = false;
        private int position;
        private TypeInfo classType;

        private Builder() {
        }

        public Loc getLoc() {
            return name.loc;
        }

        public Builder setName(String name) {
            return this.setName(Identifier._Identifier(Loc._SyntheticLoc(), name));
        }

        public Builder setName(Identifier name) {
            this.name = name;
            return this;
        }

        public Builder setType(TypeInfo type) {
            // Type and typeRef are exclusive: set one or the other, checked only when assertions
            // are enabled.
            assert this.typeRef == null;
            this.type = type;
            return this;
        }

        public Builder setTypeRef(TypeRef typeRef) {
            assert this.type == null;
            this.typeRef = typeRef;
            return this;
        }

        public Builder setModifiers(Modifiers modifiers) {
            this.modifiers = modifiers;
            return this;
        }

        /**
         * Stores the result of ConstantValue.get, which is null for no initializer or for anything
         * but a string literal.
         */
        public Builder setValue(Optional<Expr> assignment) {
            // TODO should probably fix the null case below to not be null?!?

            this.value = ConstantValue.get(assignment);
            return this;
        }

        public Builder setHasAccessor(boolean hasAccessor) {
            this.hasAccessor = hasAccessor;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setClassType(TypeInfo classType) {
            this.classType = classType;
            return this;
        }

        /**
         * Requires a name, modifiers, classType and either type or typeRef; the resolver is
         * consulted only when the type was given as a reference.
         */
        public FieldInfo build(SymbolResolver symbols) {
            assert this.type != null || this.typeRef != null : "type not set";
            assert this.name != null : "name not set";
            assert this.modifiers != null : "modifiers not set";
            assert this.classType != null : "class type not set";

            // A directly set type wins; otherwise the TypeRef is looked up and stored on the
            // builder before the constructor copies it.
            if (this.type == null) {
                type = symbols.lookupTypeInfo(this.typeRef);
            }
            return new FieldInfo(this);
        }
    }
}
