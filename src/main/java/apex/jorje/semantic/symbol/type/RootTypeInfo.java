package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * A class to represent a top level type within the global scope.
 */
public interface RootTypeInfo extends TypeInfo {
    /**
     * Adds nothing to ApexTypeInfo except sending visitors to the RootTypeInfo overload.
     */
    static class RootTypeInfoImpl extends ApexTypeInfo implements RootTypeInfo {
        RootTypeInfoImpl(Builder builder) {
            super(builder);
        }

        @Override
        public <T> T accept(final TypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }
}
