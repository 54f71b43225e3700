/*
 * Contract for a type's supertype and interfaces, filled in by resolve.
 */
package apex.jorje.semantic.symbol.type;

import java.util.Set;

public interface ParentTable {
    TypeInfo superType();

    Set<TypeInfo> interfaces();

    Set<TypeInfo> allInterfaces();

    ParentTable resolve(TypeInfo superType, Set<TypeInfo> interfaces);

    boolean isResolved();
}
