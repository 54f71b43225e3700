/*
 * Visitor contract with one overload per collection type kind, returning a caller-chosen result
 * type.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.CollectionTypeInfo;

public interface CollectionTypeInfoVisitor<T> {

    T visit(CollectionTypeInfo.ListTypeInfo type);

    T visit(CollectionTypeInfo.SetTypeInfo type);

    T visit(CollectionTypeInfo.CollectionTypeInfoProxy type);
}
