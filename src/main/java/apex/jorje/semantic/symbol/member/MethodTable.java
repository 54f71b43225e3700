/*
 * Contract for a type's method registry keyed by Signature. It offers exact and approximate
 * lookup, adding with or without duplicate checks, seeding from another table, resolving, and
 * views of all methods, constructors, statics and locals.
 */
package apex.jorje.semantic.symbol.member;

import java.util.Collection;

public interface MethodTable {
    MethodInfo getApproximate(Signature key);

    MethodInfo get(Signature key);

    MethodInfo remove(Signature signature);

    void addNoDuplicatesAllowed(MethodInfo method);

    void addDuplicatesAllowed(MethodInfo method);

    void seed(MethodTable methods);

    MethodTable resolve();

    boolean isResolved();

    Collection<MethodInfo> all();

    Collection<MethodInfo> constructors();

    Collection<MethodInfo> statics();

    Collection<MethodInfo> locals();
}
