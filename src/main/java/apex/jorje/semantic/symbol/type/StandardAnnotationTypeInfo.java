/*
 * Type descriptor for built-in annotations, carrying a map of named properties and lazily supplied
 * rules. Its Builder fills in the annotation basic and unit types, a default byte code name and
 * resolved defaults before construction. Instances can be visited both as a TypeInfo and as a
 * modifier or annotation, and they compare equal to any TypeInfo with the same Apex name.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.Rules;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.MoreObjects;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StandardAnnotationTypeInfo extends AbstractTypeInfo implements ModifierOrAnnotationTypeInfo {
    private final Map<String, AnnotationProperty> properties;
    private final Supplier<Rules> rules;

    private StandardAnnotationTypeInfo(Builder builder) {
        super(builder);
        this.properties = builder.properties;
        this.rules = builder.rules;
    }

    public static Builder builder() {
        return new Builder();
    }

    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public Map<String, AnnotationProperty> getProperties() {
        return properties;
    }

    /**
     * Calls the memoized supplier, so the rule set is produced once, on first use; rules stays
     * null unless setRules ran, so getRules needs that call first.
     */
    public Rules getRules() {
        return rules.get();
    }

    public boolean isByteCodeVisible() {
        return true;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public int hashCode() {
        // Hashes the Apex name alone, matching equals; a null name hashes to 0.
        return getApexName() != null ? getApexName().hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof TypeInfo)) {
            return false;
        }

        TypeInfo that = (TypeInfo) o;
        // Case-sensitive match on the Apex name, with null matching null; no other TypeInfo
        // property is compared.
        return getApexName() != null ? getApexName().equals(that.getApexName())
                                     : that.getApexName() == null;
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, StandardAnnotationTypeInfo> {
        /**
         * Empty unless setProperties is called.
         */
        private Map<String, AnnotationProperty> properties = Collections.emptyMap();
        private Supplier<Rules> rules;

        private Builder() {}

        public StandardAnnotationTypeInfo build() {
            // The byte code name falls back to the Apex name when unset; if both are null,
            // firstNonNull throws NullPointerException.
            setByteCodeName(MoreObjects.firstNonNull(getByteCodeName(), getApexName()));
            setBasicType(BasicType.ANNOTATION);
            setUnitType(UnitType.ANNOTATION);
            setResolvedDefaults();
            return new StandardAnnotationTypeInfo(this);
        }

        /**
         * @param properties annotation properties, like `@Name1("Value1")` would be `{Name1=Value1}`;
         */
        public Builder setProperties(AnnotationProperty... properties) {
            return setProperties(Arrays.asList(properties));
        }

        public Builder setProperties(List<AnnotationProperty> properties) {
            // Each call replaces the previous map rather than adding to it.
            CaseInsensitiveMap.Builder<AnnotationProperty> builder = CaseInsensitiveMap.builder();

            for (AnnotationProperty property : properties) {
                builder.put(property.getName(), property);
            }

            this.properties = builder.build();
            return this;
        }

        /**
         * @param ruleSupplier a supplier of the standard annotation rules
         */
        public Builder setRules(Supplier<Rules> ruleSupplier) {
            // Memoize makes the wrapped supplier run at most once, on the first getRules call.
            this.rules = Suppliers.memoize(ruleSupplier);
            return this;
        }

        /**
         * @param rules a set of annotation rules for this annotation type
         */
        public Builder setRules(Rules rules) {
            // Wraps a ready rule set in a constant supplier so that both overloads share the
            // memoized path.
            return setRules(Suppliers.ofInstance(rules));
        }
    }
}
