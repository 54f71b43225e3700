/*
 * Contract for a per-type field registry that is filled with add, frozen by resolve, and queried
 * by name and identifier context.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.semantic.ast.expression.IdentifierContext;

public interface FieldTable {
    void add(FieldInfo field);

    FieldInfo get(IdentifierContext context, String name);

    FieldTable resolve();

    boolean isResolved();
}
