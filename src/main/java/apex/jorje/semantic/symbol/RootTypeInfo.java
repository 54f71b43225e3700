/*
 * Marker interface with no members; TypeInfo visitors have a separate visit overload for it.
 */
package apex.jorje.semantic.symbol;

public interface RootTypeInfo {}
