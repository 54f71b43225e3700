/*
 * Keeps instance and static fields in two maps keyed by name and rejects duplicates as they are
 * added. Lookups try the map that fits the identifier context first and then the other. resolve
 * swaps both maps for immutable copies and sets the resolved flag; add asserts that this has not
 * happened yet.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.exception.CompilationException;
import apex.jorje.semantic.exception.UnreachableCodeException;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

public class FieldTableImpl implements FieldTable {
    public Map<String, FieldInfo> fields = Maps.newHashMap();
    public Map<String, FieldInfo> staticFields = Maps.newHashMap();
    private boolean resolved = false;

    @Override
    public void add(FieldInfo field) {
        assert !resolved;
        Map<String, FieldInfo> table = field.getModifiers().isStatic() ? staticFields : fields;
        // An instance field whose name is already taken by a static field counts as a duplicate.
        // Keys are the exact field name, so the comparison is case-sensitive.
        if (!field.getModifiers().isStatic() && staticFields.containsKey(field.getName())) {
            throw new CompilationException(field.getLoc(), "Duplicate variable." + field.getName());
        }
        if (table.containsKey(field.getName())) {
            throw new CompilationException(field.getLoc(), "Duplicate variable." + field.getName());
        }
        table.put(field.getName(), field);
    }

    @Override
    public FieldInfo get(IdentifierContext context, String name) {
        FieldInfo field;
        switch (context) {
            // Through an object or an implicit this, instance fields take precedence and statics
            // are the fallback; through a type reference, statics are preferred and instance
            // fields are the fallback.
            case OBJECT:
            case IMPLICIT_THIS:
                field = fields.get(name);
                return field != null ? field : staticFields.get(name);
            case TYPE_REF:
                field = staticFields.get(name);
                return field != null ? field : fields.get(name);
            default:
                throw new UnreachableCodeException();
        }
    }

    @Override
    public FieldTable resolve() {
        // Make immutable
        this.fields = ImmutableMap.copyOf(fields);
        this.staticFields = ImmutableMap.copyOf(staticFields);

        this.resolved = true;
        return this;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }
}
