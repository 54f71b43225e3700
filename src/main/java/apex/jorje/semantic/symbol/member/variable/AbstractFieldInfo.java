/*
 * Describes a field as an immutable set of values copied from a Builder when the field is built.
 * Subclasses supply creator(), which passes the builder to their own constructor. The builder's
 * buildWorker checks the required values and, when only a type reference was given, resolves it
 * through a SymbolResolver. It then derives the emit type and the bytecode name before calling
 * creator(), so every subclass constructor sees a fully filled builder.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.base.MoreObjects;

public abstract class AbstractFieldInfo implements FieldInfo {
    /**
     * Prefix put in front of a static field's name to form its bytecode name.
     */
    final static String STATIC_NAME_STRING = "_static_";

    private final String name;
    private final String byteCodeName;
    private final Loc loc;
    private final TypeInfo definingType;
    private final TypeInfo type;
    private final Modifiers modifiers;
    private final Object value;
    private final TypeInfo emitType;

    AbstractFieldInfo(Builder builder) {
        this.type = builder.type;
        // Name and location both come from the builder's single Identifier.
        this.name = builder.name.value;
        this.byteCodeName = builder.byteCodeName;
        this.loc = builder.name.loc;
        this.modifiers = builder.modifiers;
        this.value = builder.value;
        this.definingType = builder.definingType;
        this.emitType = builder.emitType;
    }

    @Override
    public String toString() {
        // The emit type is left out of this text.
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("byteCodeName", byteCodeName)
                .add("loc", loc)
                .add("definingType", definingType)
                .add("type", type)
                .add("modifiers", modifiers)
                .add("value", value)
                .toString();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Modifiers getModifiers() {
        return modifiers;
    }

    @Override
    public final <T> T accept(MemberVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public TypeInfo getEmitType() {
        return emitType;
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    @Override
    public String getByteCodeName() {
        return byteCodeName;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * B is the concrete builder type; the unchecked casts to B let chained calls keep the
     * subclass's own setters available.
     */
    public static abstract class Builder<B extends Builder, Field> {
        private Identifier name;
        private String byteCodeName;
        private Modifiers modifiers;
        private TypeInfo type;
        private TypeRef typeRef;
        private Object value;
        private TypeInfo definingType;
        private TypeInfo emitType;

        public Loc getLoc() {
            return name.loc;
        }

        public B setName(String name) {
            return setName(Identifier._Identifier(Loc._SyntheticLoc(), name));
        }

        public B setName(Identifier name) {
            this.name = name;
            return (B)this;
        }

        public B setType(TypeInfo type) {
            // A field gets either a resolved type or a type reference to resolve later, never
            // both.
            assert typeRef == null;

            this.type = type;
            return (B)this;
        }

        public B setTypeRef(TypeRef typeRef) {
            assert type == null;

            this.typeRef = typeRef;
            return (B)this;
        }

        public Modifiers getModifiers() {
            return modifiers;
        }

        public B setModifiers(Modifiers modifiers) {
            this.modifiers = modifiers;
            return (B)this;
        }

        public B setValue(Optional<Expr> assignment) {
            // Only a string literal initializer is kept; any other initializer, or none, stores
            // null.
            this.value = ConstantValue.get(assignment);
            return (B)this;
        }

        public B setDefiningType(TypeInfo classType) {
            this.definingType = classType;
            return (B)this;
        }

        public Field build() {
            // Without a resolver the type must have been given directly through setType.
            return buildWorker(null);
        }

        public Field build(SymbolResolver symbols) {
            return buildWorker(symbols);
        }

        protected abstract Field creator();

        private Field buildWorker(SymbolResolver symbols) {
            assert type != null || typeRef != null : "type not set";
            assert name != null : "name not set";
            assert modifiers != null : "modifiers not set";
            assert definingType != null : "class type not set";

            if (type == null) {
                // The type reference path needs a resolver, so build(SymbolResolver) must be used
                // there.
                assert symbols != null;
                type = symbols.lookupTypeInfo(typeRef);
            }
            emitType = TypeInfoUtil.getEmitType(type);

            if (byteCodeName == null) {
                // Enum and trigger fields keep their plain name. Elsewhere a static field count
                // becomes "_static_count", while an instance field count stays "count".
                switch (definingType.getUnitType()) {
                    case ENUM:
                    case TRIGGER:
                        byteCodeName = name.value;
                        break;
                    default:
                        byteCodeName = (modifiers.has(ModifierTypeInfos.STATIC) ? STATIC_NAME_STRING : "") + name.value;
                        break;
                }
            }

            // Runs last, so the subclass constructor copies the resolved type, emit type and
            // bytecode name.
            return creator();
        }
    }
}
