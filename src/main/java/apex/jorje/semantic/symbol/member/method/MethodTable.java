package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import java.util.Collection;

/**
 * Methods of a type keyed by signature: the name, ignoring case, and the parameter types; the
 * return type is not part of the key. Constructors, statics and locals (instance methods) are
 * each also available as their own collection. A table is filled, then frozen by resolve().
 */
public interface MethodTable {
    /**
     * Shared table with no methods. It is already resolved, so nothing can be added to it.
     */
    Initializer<MethodTable, TypeInfo> EMPTY = Initializers.ofInstance(MethodTableImpl.EMPTY);

    /**
     * The method the given call signature would invoke: an exact match, else the applicable
     * overload with the closest argument conversions. Methods whose static-ness matches isStatic
     * are tried first. Returns null when nothing applies.
     */
    MethodInfo getApproximate(Version version, Signature signature, boolean isStatic);

    /**
     * Exact lookup by signature; returns null when absent.
     */
    MethodInfo get(Signature signature);

    /**
     * Matches the signature exactly, as get does.
     */
    MethodInfo remove(Signature signature);

    /**
     * A method whose signature is already present is reported and not added.
     */
    void addNoDuplicatesAllowed(ErrorCollector errors, MethodInfo method);

    /**
     * A method whose signature is already present replaces the earlier one, as an override does.
     */
    void addDuplicatesAllowed(ErrorCollector errors, SymbolResolver symbols, MethodInfo method);

    /**
     * Copies every method of the given table, constructors excepted, into this one.
     */
    void seed(MethodTable methods);

    /**
     * Called once filling is done; MethodTableFactory hands out what this returns as the built
     * table.
     */
    MethodTable resolve();

    boolean isResolved();

    /**
     * Constructors included; notConstructors leaves them out.
     */
    Collection<MethodInfo> all();

    Collection<MethodInfo> constructors();

    Collection<MethodInfo> notConstructors();

    Collection<MethodInfo> statics();

    Collection<MethodInfo> locals();
}
