/*
 * Keeps fields in a hash set and finds them by a linear scan that compares names exactly. Adding a
 * field whose name is already present throws IllegalArgumentException, so names stay unique.
 */
package apex.jorje.semantic.symbol;

import com.google.common.collect.Sets;

import java.util.Set;

public class FieldTableImpl implements FieldTable {
    public final Set<FieldInfo> fields = Sets.newHashSet();

    public void add(FieldInfo field) {
        FieldInfo oldField = lookup(field.getName());
        if (oldField != null) {
            throw new IllegalArgumentException("Duplicate variable." + field.getName());
        }
        fields.add(field);
    }

    public FieldInfo lookup(String name) {
        for (FieldInfo field : fields) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

}
