/*
 * Name-keyed store of a type's fields, supporting insertion and lookup by name.
 */
package apex.jorje.semantic.symbol;

public interface FieldTable {
    void add(FieldInfo field);

    FieldInfo lookup(String name);
}
