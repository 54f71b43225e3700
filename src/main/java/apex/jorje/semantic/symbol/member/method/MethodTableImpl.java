package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Equivalence;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

/**
 * Method table with a single name space: a static and an instance method with the same signature
 * clash. Methods are kept in the order they were added.
 */
public class MethodTableImpl implements MethodTable {
    /**
     * Shared table with no methods. It is already resolved, so nothing can be added to it.
     */
    public static final MethodTable EMPTY = new MethodTableImpl().resolve();

    /**
     * Signatures are the same when their names are equal ignoring case and their parameter types
     * are equivalent, whatever the return types.
     */
    private static final Equivalence<Signature> SIGNATURE = new Equivalence<Signature>() {
        @Override
        protected boolean doEquivalent(Signature a, Signature b) {
            return a.equalsSignature(b);
        }

        @Override
        protected int doHash(Signature signature) {
            return signature.hashCodeSignature();
        }
    };

    private static final Predicate<MethodInfo> IS_CONSTRUCTOR = new Predicate<MethodInfo>() {
        @Override
        public boolean apply(MethodInfo method) {
            // Object's "<init>" is not built as a constructor, so the signature decides.
            return method.getSignature().isConstructor();
        }
    };

    private static final Predicate<MethodInfo> IS_STATIC = new Predicate<MethodInfo>() {
        @Override
        public boolean apply(MethodInfo method) {
            return isStatic(method);
        }
    };

    /**
     * Keys wrap the signature in SIGNATURE, so lookups ignore name case and return type. The
     * linked map keeps insertion order, which all() exposes and getClosest uses to break ties.
     */
    private Map<Equivalence.Wrapper<Signature>, MethodInfo> methods;
    private boolean resolved;

    public MethodTableImpl() {
        methods = Maps.newLinkedHashMap();
        resolved = false;
    }

    @Override
    public MethodInfo getApproximate(Version version, Signature signature, boolean isStatic) {
        // An exact match of the asked static-ness needs no distance calculation.
        MethodInfo method = methods.get(SIGNATURE.wrap(signature));
        if (method != null && isStatic(method) == isStatic) {
            return method;
        }

        // If nothing of the asked static-ness converts, a method of the other static-ness is
        // returned rather than null.
        method = getClosest(version, signature, isStatic);
        return method != null ? method : getClosest(version, signature, !isStatic);
    }

    /**
     * Among the methods of the given static-ness with the signature's name and arity, the one
     * whose parameters the arguments convert to at the smallest total distance. On a tie the
     * method added first wins.
     */
    private MethodInfo getClosest(Version version, Signature signature, boolean isStatic) {
        MethodInfo closest = null;
        int[] closestDistance = null;
        for (MethodInfo method : methods.values()) {
            // Only methods of the same static-ness, the same name ignoring case and the same
            // parameter count are ranked. Parameter types are left to Distance.
            if (isStatic(method) != isStatic
                    || !method.getSignature().getName().equalsIgnoreCase(signature.getName())
                    || method.getParameterTypes().size() != signature.getParameterTypes().size()) {
                continue;
            }

            // A null distance means the arguments do not convert to this method's parameters, so
            // the method is skipped.
            int[] distance = Distance.get().getDistance(version, signature.getParameterTypes(), method.getParameterTypes());
            // The comparison is strict, so an equal distance keeps the earlier method.
            if (distance != null && (closest == null || Distance.get().isCloser(distance, closestDistance) < 0)) {
                closest = method;
                closestDistance = distance;
            }
        }
        return closest;
    }

    @Override
    public MethodInfo get(Signature signature) {
        return methods.get(SIGNATURE.wrap(signature));
    }

    @Override
    public MethodInfo remove(Signature signature) {
        // After resolve the map is immutable and remove throws UnsupportedOperationException. This
        // holds even with assertions disabled.
        assert !resolved;
        return methods.remove(SIGNATURE.wrap(signature));
    }

    @Override
    public void addNoDuplicatesAllowed(ErrorCollector errors, MethodInfo method) {
        assert !resolved;

        // A duplicate is reported at its own location, and the first method added is kept.
        Equivalence.Wrapper<Signature> key = SIGNATURE.wrap(method.getSignature());
        if (methods.containsKey(key)) {
            errors.add(new SemanticException(method.getLoc(),
                    I18nSupport.getLabel("duplicate.method", method.getSignature())));
        } else {
            // Only the first method with this signature is kept. Later ones produce errors but are
            // never stored.
            methods.put(key, method);
        }
    }

    @Override
    public void addDuplicatesAllowed(ErrorCollector errors, SymbolResolver symbols, MethodInfo method) {
        assert !resolved;

        // Replacing a method of the other static-ness is no override: a static cannot hide an
        // instance method nor an instance method a static. It is reported, and replaced anyway.
        MethodInfo existing = methods.get(SIGNATURE.wrap(method.getSignature()));
        if (existing != null && isStatic(existing) != isStatic(method)) {
            errors.add(new SemanticException(method.getLoc(),
                    I18nSupport.getLabel("duplicate.method", method.getSignature())));
        }
        // A replaced entry keeps its original position in the iteration order.
        put(method);
    }

    @Override
    public void seed(MethodTable methods) {
        // Constructors are not inherited.
        for (MethodInfo method : methods.notConstructors()) {
            // Inherited methods go in without checks. Own methods must be added after seeding,
            // because a later put overwrites an earlier one.
            put(method);
        }
    }

    void put(MethodInfo method) {
        assert !resolved;
        methods.put(SIGNATURE.wrap(method.getSignature()), method);
    }

    @Override
    public MethodTable resolve() {
        // Mark as immutable
        methods = ImmutableMap.copyOf(methods);
        resolved = true;
        return this;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public Collection<MethodInfo> all() {
        // Before resolve this is a live view of the map, so it reflects later adds and removes.
        return methods.values();
    }

    @Override
    public Collection<MethodInfo> constructors() {
        return FluentIterable.from(methods.values()).filter(IS_CONSTRUCTOR).toList();
    }

    @Override
    public Collection<MethodInfo> notConstructors() {
        return FluentIterable.from(methods.values()).filter(Predicates.not(IS_CONSTRUCTOR)).toList();
    }

    @Override
    public Collection<MethodInfo> statics() {
        // Constructors are left out even when they carry the static modifier.
        return FluentIterable.from(methods.values())
                .filter(Predicates.and(Predicates.not(IS_CONSTRUCTOR), IS_STATIC)).toList();
    }

    @Override
    public Collection<MethodInfo> locals() {
        return FluentIterable.from(methods.values())
                .filter(Predicates.and(Predicates.not(IS_CONSTRUCTOR), Predicates.not(IS_STATIC))).toList();
    }

    /**
     * Static-ness comes from the STATIC modifier alone.
     */
    static boolean isStatic(MethodInfo method) {
        return method.getModifiers().has(ModifierTypeInfos.STATIC);
    }
}
