/*
 * Type info for internal types, built directly through the builder with optional type arguments
 * and a precomputed lookup name. The lookup name is the lowercased Apex name split on dots; for
 * example, A.B becomes the list a, b.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InternalTypeInfo extends AbstractTypeInfo {

    private final List<TypeInfo> typeArguments;
    /**
     * Field initializers run after super(builder), so the Apex name set on the builder is
     * available here; a null Apex name throws a NullPointerException during construction.
     */
    private final List<String> lookupName = ImmutableList.copyOf(Splitter.on(".").split(getApexName().toLowerCase()));

    private InternalTypeInfo(Builder builder) {
        super(builder);
        this.typeArguments = builder.typeArguments;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        return typeArguments;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public List<String> getLookupName() {
        return lookupName;
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, InternalTypeInfo> {

        private List<TypeInfo> typeArguments = Collections.emptyList();

        private Builder() {
        }

        public Builder setTypeArguments(List<TypeInfo> typeArguments) {
            // Stored as given, with no immutable copy as GenericTypeInfo makes, so the list passed
            // in is shared with the built type.
            this.typeArguments = typeArguments;
            return this;
        }
        public Builder setTypeArguments(TypeInfo... typeArguments) {
            return setTypeArguments(Arrays.asList(typeArguments));
        }

        @Override
        public InternalTypeInfo build() {
            return new InternalTypeInfo(this);
        }
    }
}
