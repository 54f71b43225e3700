/*
 * Keeps a type's declared fields in a case-insensitive map. add() rejects a repeated name by
 * reporting an error. resolve() freezes the map, after which only lookups and listing make sense.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import java.util.Collections;
import java.util.Map;

public class FieldTableImpl implements FieldTable {
    /**
     * Case-insensitive. resolve() swaps in a read-only view, after which add must not be called.
     */
    private Map<String, FieldInfo> fields;
    /**
     * Set by resolve(); add asserts it is still false.
     */
    private boolean resolved;

    public FieldTableImpl() {
        fields = new CaseInsensitiveMap<>();
        resolved = false;
    }

    @Override
    public void add(ErrorCollector errors, FieldInfo field) {
        // After resolve() the map is read-only, so a put would also throw even with assertions
        // off.
        assert !resolved;

        // Names are compared ignoring case: adding Foo and then foo reports duplicate.field at the
        // second field's location and keeps the first.
        if (fields.containsKey(field.getName())) {
            errors.add(new SemanticException(field.getLoc(),
                    I18nSupport.getLabel("duplicate.field", new Object[]{field.getName()})));
        } else {
            fields.put(field.getName(), field);
        }
    }

    @Override
    public FieldInfo get(SymbolResolver symbols, boolean checkStaticsFirst, String name) {
        // Ignores the resolver and the statics flag and returns null when no field has that name.
        return fields.get(name);
    }

    @Override
    public FieldTable resolve() {
        // A read-only view keeps the case-insensitive lookup, which an ImmutableMap copy would lose.
        fields = Collections.unmodifiableMap(fields);
        resolved = true;
        return this;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public Iterable<FieldInfo> all() {
        // Returns the map's live values view rather than a copy.
        return fields.values();
    }
}
