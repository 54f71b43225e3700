package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

/*default*/ class MethodResolver {
    private final SymbolResolver symbols;

    public MethodResolver(final SymbolResolver symbols) {
        this.symbols = symbols;
    }

    /**
     * Constructors are looked up on the given type only. Other methods are looked up on each type
     * SuperTypeIterable yields, then on all its interfaces, and the first match wins. After that the
     * enclosing type is tried.
     * Returns null when nothing matches.
     */
    public MethodInfo lookup(final IdentifierContext context, final TypeInfo type,
                             final Signature signature) {
        // Constructors are not inherited, so the supertype chain is not searched.
        if (signature.isConstructor()) {
            return lookupHelper(context, type, signature);
        }

        for (final TypeInfo current : new SuperTypeIterable(type)) {
            final MethodInfo method = lookupHelper(context, current, signature);
            if (method != null) {
                return method;
            }
        }

        // An interface's super-interfaces are not on its superclass chain.
        for (final TypeInfo current : type.parents().allInterfaces()) {
            final MethodInfo method = lookupHelper(context, current, signature);
            if (method != null) {
                return method;
            }
        }

        // Only static methods of the enclosing type are visible from an inner type.
        if (type.getEnclosingType() != null) {
            // Only the directly enclosing type is searched here, not its supertypes or its own
            // outer types.
            final MethodInfo method = lookupHelper(context, type.getEnclosingType(), signature);
            return (method != null && method.getModifiers().has(ModifierTypeInfos.STATIC)) ? method : null;
        } else {
            return null;
        }
    }

    /**
     * OBJECT and NONE search with false and STATIC searches with true. Any other context throws.
     * The current code unit's version is passed so that matching can depend on it.
     */
    private MethodInfo lookupHelper(final IdentifierContext context, final TypeInfo type,
                                    final Signature signature) {
        final Version version = symbols.types().currentCodeUnit().getApplicableVersion();
        switch (context) {
            case OBJECT:
            case NONE: {
                return type.methods().getApproximate(version, signature, false);
            }
            case STATIC: {
                return type.methods().getApproximate(version, signature, true);
            }
            default: {
                throw new UnexpectedCodePathException();
            }
        }
    }
}
