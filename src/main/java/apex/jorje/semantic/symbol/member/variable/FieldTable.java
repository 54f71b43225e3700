/*
 * Contract for a type's field lookup. Fields are added, the table is resolved, and then fields are
 * looked up by name or listed.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface FieldTable {
    /**
     * Shares one empty table that is already resolved, so adding a field to it trips the resolved
     * assertion.
     */
    Initializer<FieldTable, TypeInfo> EMPTY = Initializers.ofInstance((FieldTable)
            new FieldTableImpl().resolve());

    void add(ErrorCollector errors, FieldInfo field);

    FieldInfo get(SymbolResolver symbols, boolean checkStaticsFirst, String name);

    FieldTable resolve();

    boolean isResolved();

    Iterable<FieldInfo> all();
}
