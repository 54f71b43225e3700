package apex.jorje.semantic.symbol;

/**
 * Marker for standard types, which get their own TypeInfoVisitor overload.
 */
public interface StandardTypeInfo extends TypeInfo {}
