/*
 * A LinkedHashMap with String keys whose lookups go through a second map, caseInsensitiveKeys,
 * which maps each key to the spelling actually stored in this map. put, get and remove translate
 * the caller's key into that stored spelling before touching the linked map, containsKey consults
 * only the key map, and clear empties both maps to keep them in step.
 */
package apex.jorje.semantic.common.iterable;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkedCaseInsensitiveMap<V> extends LinkedHashMap<String, V> {

    private final Map<String, String> caseInsensitiveKeys = new CaseInsensitiveMap<>();

    @Override
    public boolean containsKey(Object key) {
        return key instanceof String && caseInsensitiveKeys.containsKey(key);
    }

    @Override
    public V put(String key, V value) {
        // The previously stored spelling, if any, is removed before inserting, so re-putting a key
        // moves it to the end of iteration order and keeps the newest spelling.
        String oldKey = caseInsensitiveKeys.put(key, key);

        if (oldKey != null) {
            super.remove(oldKey);
        }
        return super.put(key, value);
    }

    @Override
    public V remove(Object key) {
        return key instanceof String ? super.remove(caseInsensitiveKeys.remove(key)) : null;
    }

    @Override
    public V get(Object key) {
        // Non-String keys return null without consulting either map.
        return key instanceof String ? super.get(caseInsensitiveKeys.get(key)) : null;
    }

    @Override
    public void clear() {
        caseInsensitiveKeys.clear();
        super.clear();
    }
}
