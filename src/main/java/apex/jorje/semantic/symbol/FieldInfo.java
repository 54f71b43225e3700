/*
 * Holds the compile-time description of a field: its name, resolved type, modifiers, accessor flag
 * and, when the initializer is a literal, its constant value. Instances are made only through
 * Builder. The builder collects the parts, resolves a type reference through the SymbolResolver at
 * build time, and then copies everything into the immutable object.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.ast.expression.LiteralExpression;

/**
 * This class represents the runtime information for a field
 */
public class FieldInfo implements Variable {

    private final String name;
    private final TypeInfo type;
    private final Modifiers modifiers;
    private final boolean hasAccessor;
    /**
     * The literal initializer's value, or null when there is no initializer or the initializer is
     * not a literal expression.
     */
    private final Object value;

    private FieldInfo(Builder builder) {
        this.type = builder.type;
        this.name = builder.name.value;
        this.modifiers = builder.modifiers;
        this.hasAccessor = builder.hasAccessor;
        this.value = builder.value;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    @Override
    public Modifiers getModifiers() {
        return modifiers;
    }

    /**
     * Every field built here reports itself as an instance member, whatever its modifiers say.
     */
    @Override
    public boolean isInstance() {
        return true;
    }

    @Override
    public boolean hasAccessor() {
        return hasAccessor;
    }

    /**
     * Always throws UnsupportedOperationException, so callers must check what kind of variable
     * they hold before asking for a position.
     */
    @Override
    public int getPosition(EmitContext emitter) {
        throw new UnsupportedOperationException("Fields don't have a position.");
    }

    public Object getValue() {
        return value;
    }

    public static class Builder {
        private Identifier name;
        private Modifiers modifiers;
        private TypeInfo type;
        private TypeRef typeRef;
        private Object value = null;
        private boolean hasAccessor = false;

        private Builder() {

        }

        /**
         * Needs setName to have been called first; otherwise name is null and this throws
         * NullPointerException.
         */
        public Loc getLoc() {
            return name.loc;
        }

        /**
         * Wraps the plain string in an identifier with a synthetic location, which getLoc then
         * returns.
         */
        public Builder setName(String name) {
            return setName(Identifier._Identifier(Loc._SyntheticLoc(), name));
        }

        public Builder setName(Identifier name) {
            this.name = name;
            return this;
        }

        /**
         * setType and setTypeRef exclude each other; the assertion catches a second kind of type
         * only when assertions are enabled.
         */
        public Builder setType(TypeInfo type) {
            assert typeRef == null;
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
         * Only a literal expression yields a stored value, converted by
         * LiteralExpression.getLiteral; any other expression, or no initializer at all, leaves
         * null.
         */
        public Builder setValue(Optional<Expr> assignment) {
            this.value = assignment.match(new Optional.MatchBlock<Expr, Object>() {
                public Object _case(Optional.Some<Expr> x) {
                    return x.value.match(new Expr.MatchBlockWithDefault<Object>() {
                        public Object _case(Expr.LiteralExpr x) {
                            return LiteralExpression.getLiteral(x);
                        }

                        protected Object _default(Expr x) {
                            return null;
                        }
                    });
                }

                public Object _case(Optional.None<Expr> x) {
                    return null;
                }
            });
            return this;
        }

        public Builder setHasAccessor(boolean hasAccessor) {
            this.hasAccessor = hasAccessor;
            return this;
        }

        /**
         * Asserts that a name, modifiers and one form of type are present. A type reference is
         * resolved here, so the SymbolResolver must already be able to find it, and the resolved
         * type is written back into this builder.
         */
        public FieldInfo build(SymbolResolver symbols) {
            assert type != null || typeRef != null;
            assert this.name != null;
            assert this.modifiers != null;
            if (type == null) {
                this.type = symbols.lookupTypeInfo(typeRef);
            }
            return new FieldInfo(this);
        }
    }
}
