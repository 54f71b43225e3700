package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * Placeholder for a type parameter of a generic type, such as T of List or K and V of Map. It
 * erases to Object in byte code. Two placeholders are equal when their names are.
 */
public class ArgumentTypeInfo extends AbstractTypeInfo {
    /**
     * Every placeholder has the erased signature of Object, whatever its name.
     */
    private static final String OBJECT_TYPE_SIGNATURE = "Ljava/lang/Object;";

    private ArgumentTypeInfo(Builder builder) {
        super(builder);
    }

    public static ArgumentTypeInfo create(String name) {
        // Built already resolved, so a placeholder needs no resolving step.
        return new Builder()
                .setApexByteCodeName(name)
                .setTypeSignature(OBJECT_TYPE_SIGNATURE)
                .setBasicType(BasicType.OBJECT)
                .buildResolved();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public int hashCode() {
        // Hashes the same name that equals compares, which keeps hashCode consistent with equals.
        return getApexName().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ArgumentTypeInfo)) {
            return false;
        }
        // Placeholders from different generic types with the same name compare equal.
        return getApexName().equals(((ArgumentTypeInfo) o).getApexName());
    }

    private static class Builder extends AbstractTypeInfo.Builder<Builder, ArgumentTypeInfo> {
        @Override
        public ArgumentTypeInfo build() {
            return new ArgumentTypeInfo(this);
        }
    }
}
