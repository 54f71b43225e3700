/*
 * Holds the fields of one type, keyed by name. Fields are added while the table is open, and
 * resolve then freezes it into an immutable map that later lookups and iteration read.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

public class SingleFieldTableImpl implements FieldTable {
    private Map<String, FieldInfo> fields = Maps.newHashMap();
    private boolean resolved = false;

    @Override
    public void add(ErrorCollector errors, FieldInfo field) {
        assert !resolved;

        // A second field with a name already present is reported as a duplicate and dropped, so
        // the first declaration is the one get returns.
        if (fields.containsKey(field.getName())) {
            errors.add(new SemanticException(field.getLoc(), I18nSupport.getLabel("duplicate.field", field.getName())));
        } else {
            fields.put(field.getName(), field);
        }
    }

    @Override
    public FieldInfo get(SymbolResolver symbols, boolean checkStaticsFirst, String name) {
        // The resolver and the static-first flag are both ignored here. Lookup is by exact name
        // and yields null when the name is absent.
        return fields.get(name);
    }

    @Override
    public FieldTable resolve() {
        // After this copy any put would throw UnsupportedOperationException. The assert in add
        // catches that earlier, but only when assertions are enabled.
        fields = ImmutableMap.copyOf(fields);
        resolved = true;
        return this;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public Iterable<FieldInfo> all() {
        return fields.values();
    }
}
