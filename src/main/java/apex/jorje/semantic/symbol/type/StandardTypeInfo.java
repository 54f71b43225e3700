/*
 * Marker interface for TypeInfo implementations that add no members.
 */
package apex.jorje.semantic.symbol.type;

public interface StandardTypeInfo extends TypeInfo {
}
