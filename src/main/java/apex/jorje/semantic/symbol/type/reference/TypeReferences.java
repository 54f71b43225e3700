/*
 * Builds the two kinds of TypeReference: one wraps a TypeInfo that is already known, and one holds
 * an AST TypeRef whose TypeInfo is looked up later through a SymbolResolver. The resolvable kind
 * keeps state: resolve stores the looked-up type, and get fails its null check until resolve has
 * run.
 */
package apex.jorje.semantic.symbol.type.reference;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Preconditions;

public class TypeReferences {
    private TypeReferences() {
    }

    public static TypeReference createResolved(TypeInfo type) {
        return new ResolvedTypeRef(type);
    }

    /**
     * Creates a type reference that is yet to be resolved.
     * This is usually done for field and parameter types.
     */
    public static TypeReference createResolvable(TypeRef typeRef) {
        return new ResolvableTypeRef(typeRef);
    }

    /**
     * Resolving ignores the resolver and returns the wrapped type; there is no TypeRef behind it,
     * so getRef gives null.
     */
    private static class ResolvedTypeRef implements TypeReference {
        private final TypeInfo type;

        private ResolvedTypeRef(TypeInfo type) {
            super();
            this.type = type;
        }

        @Override
        public TypeInfo resolve(SymbolResolver symbols) {
            return type;
        }

        @Override
        public String toString() {
            return type.toString();
        }

        @Override
        public TypeInfo get() {
            return type;
        }

        @Override
        public TypeRef getRef() {
            return null;
        }
    }

    /**
     * Keeps the TypeRef for the later lookup; type stays null until resolve runs.
     */
    private static class ResolvableTypeRef implements TypeReference {
        private final TypeRef typeRef;
        private TypeInfo type;

        public ResolvableTypeRef(TypeRef typeRef) {
            super();
            this.typeRef = typeRef;
        }

        @Override
        public TypeInfo resolve(SymbolResolver symbols) {
            // A second resolve trips this assertion when assertions are enabled; with them off,
            // the type is looked up again and overwrites the stored one.
            assert type == null;
            return type = symbols.lookupTypeInfo(typeRef);
        }

        @Override
        public TypeInfo get() {
            Preconditions.checkNotNull(type);
            return type;
        }

        @Override
        public TypeRef getRef() {
            return typeRef;
        }

        @Override
        public String toString() {
            return type.toString();
        }
    }
}
