package apex.jorje.semantic.symbol.type;

public interface UnresolvedTypeInfo extends TypeInfo {

    /**
     * Dispatches to the visitor method matching the concrete unresolved type.
     */
    <T> T accept(UnresolvedTypeInfoVisitor<T> visitor);

    /**
     * Each unresolved variant has its own visit method. Adding a variant means adding a method
     * here.
     */
    interface UnresolvedTypeInfoVisitor<T> {
        T visit(UnresolvedStandardTypeInfo standardType);

        T visit(UnresolvedParameterizedTypeInfo parameterizedType);
    }
}
