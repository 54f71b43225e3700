package apex.jorje.semantic.symbol.type.reference;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Represents a TypeRef in the AST.
 * See the creation methods and implementations for more details.
 */
public interface TypeReference {

    /**
     * Binds this reference to a type using the given resolver and returns it; a reference that is
     * already resolved ignores the resolver.
     */
    TypeInfo resolve(SymbolResolver symbols);

    /**
     * Gets the type represented by this reference.
     */
    TypeInfo get();

    /**
     * Gets the type ref represented by this reference, if available.
     * This value is only non null if this is a reference that should be resolved later.
     * E.g., a field or parameter type.
     */
    TypeRef getRef();

}
