/*
 * Marker subtype of TypeInfo for scalar types, with its own visitor overload.
 */
package apex.jorje.semantic.symbol;

public interface ScalarTypeInfo extends TypeInfo {}
