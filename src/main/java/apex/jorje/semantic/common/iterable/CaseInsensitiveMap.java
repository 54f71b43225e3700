package apex.jorje.semantic.common.iterable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores every key lower-cased, so "Foo" and "FOO" name one entry; iteration yields the
 * lower-cased keys.
 */
public class CaseInsensitiveMap<V> extends HashMap<String, V> {

    public static <V> Builder<V> builder() {
        return new Builder<>();
    }

    @Override
    public V get(Object key) {
        // A non-string key, null included, finds nothing instead of throwing; a string key is
        // lower-cased exactly as put stores it.
        return key instanceof String ? super.get(((String)key).toLowerCase()) : null;
    }

    @Override
    public boolean containsKey(Object key) {
        return key instanceof String && super.containsKey(((String)key).toLowerCase());
    }

    @Override
    public V put(String key, V value) {
        // A null key throws here, unlike in a plain HashMap.
        return super.put(key.toLowerCase(), value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends V> map) {
        // Each key goes through put so it is lower-cased too; source keys that differ only in case
        // end as one entry, the later in iteration order winning.
        for (Map.Entry<? extends String, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public V remove(Object key) {
        return key instanceof String ? super.remove(((String)key).toLowerCase()) : null;
    }

    public static class Builder<V> {
        /**
         * Builder keys are lower-cased as they are added.
         */
        private final Map<String, V> map = new CaseInsensitiveMap<>();

        public Builder<V> put(String key, V value) {
            map.put(key, value);
            return this;
        }

        /**
         * The view is backed by the builder's map, so later builder calls still change it.
         */
        public Map<String, V> build() {
            return Collections.unmodifiableMap(map);
        }
    }
}
