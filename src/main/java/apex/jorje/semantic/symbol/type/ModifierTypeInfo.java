/*
 * Represents one modifier as a TypeInfo so that it can be handled next to annotations and ordinary
 * types. The nested Builder collects a byte code name, an opcode, a byte code visibility flag and
 * a rules supplier. Its build() fills every other TypeInfo property with fixed empty values before
 * the private constructor copies the modifier-specific fields. Rules are pulled from the supplier
 * only when getRules is called. Equality, hashing and toString all rest on the byte code name.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.rule.Rules;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Collections;
import java.util.Map;

public class ModifierTypeInfo extends AbstractTypeInfo implements ModifierOrAnnotationTypeInfo {
    private final boolean isByteCodeVisible;
    private final int opcode;
    /**
     * Read on every getRules call. The builder wraps the supplier with Suppliers.memoize, so the
     * Rules are computed once on first use and the same object is returned after that.
     */
    private final Supplier<Rules> rules;

    private ModifierTypeInfo(final Builder builder) {
        super(builder);
        this.opcode = builder.opcode;
        this.isByteCodeVisible = builder.isByteCodeVisible;
        this.rules = builder.rules;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getOpcode() {
        return opcode;
    }

    @Override
    public <T> T accept(final ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Map<String, AnnotationProperty> getProperties() {
        // Modifiers carry no properties, so an empty immutable map is returned instead of null.
        return Collections.emptyMap();
    }

    @Override
    public Rules getRules() {
        return rules.get();
    }

    @Override
    public boolean isByteCodeVisible() {
        return isByteCodeVisible;
    }

    @Override
    public <T> T accept(final TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Modifiers getModifiers() {
        // Calling this always throws, even though build() stores an empty Modifiers object through
        // the builder.
        throw new UnsupportedOperationException();
    }

    @Override
    public int hashCode() {
        // Hashes the byte code name, or returns 0 when it is null, so equal infos under equals
        // below get equal hashes.
        return getByteCodeName() != null ? getByteCodeName().hashCode() : 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Any TypeInfo is accepted, not just modifiers: two infos are equal when their byte code
        // names are equal or both are null.
        if (!(o instanceof TypeInfo)) {
            return false;
        }

        final TypeInfo that = (TypeInfo)o;
        return getByteCodeName() != null ? getByteCodeName().equals(that.getByteCodeName()) : that.getByteCodeName() == null;
    }

    @Override
    public String toString() {
        return getByteCodeName();
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, ModifierTypeInfo> {
        /**
         * Stays 0 unless setOpcode is called; only some constants in ModifierTypeInfos set one.
         */
        private int opcode = 0;
        private boolean isByteCodeVisible = false;
        private Supplier<Rules> rules;

        private Builder() {
        }

        @Override
        public ModifierTypeInfo build() {
            // Overwrites whatever the caller set for these properties, so only the byte code name,
            // opcode, visibility and rules can be configured. setByteCodeName must be called
            // before build(), because the Apex name is copied from it here.
            setApexName(getByteCodeName());
            setBasicType(BasicType.MODIFIER);
            setUnitType(UnitType.ANNOTATION);
            setParents(ParentTable.NONE);
            setFields(FieldTable.EMPTY);
            setMethods(MethodTable.EMPTY);
            setNamespace(Namespace.EMPTY);
            setModifiers(Modifiers.builder().build());

            return new ModifierTypeInfo(this);
        }

        public Builder setOpcode(final int opcode) {
            this.opcode = opcode;
            return this;
        }

        public Builder setByteCodeVisible(boolean byteCodeVisible) {
            isByteCodeVisible = byteCodeVisible;
            return this;
        }

        public Builder setRules(final Supplier<Rules> rules) {
            // Memoizing lets a supplier refer to constants that are still unassigned while they
            // are being initialized, since its get() first runs at the first getRules call.
            this.rules = Suppliers.memoize(rules);
            return this;
        }

        public Builder setRules(final Rules rules) {
            // A ready Rules object is wrapped with ofInstance and then passes through the
            // memoizing overload above.
            return setRules(Suppliers.ofInstance(rules));
        }
    }
}
