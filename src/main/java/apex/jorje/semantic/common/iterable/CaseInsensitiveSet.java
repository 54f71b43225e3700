/*
 * A HashSet of strings that lower-cases every element on add, and lower-cases the argument the
 * same way for contains and remove, so membership ignores case. Iteration therefore yields the
 * lower-cased forms, not the spellings that were added. The nested Builder fills one such set and
 * exposes it as a read-only view.
 */
package apex.jorje.semantic.common.iterable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CaseInsensitiveSet extends HashSet<String> {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean contains(Object o) {
        // Non-String arguments, including null, are reported as absent rather than raising an
        // error.
        return o instanceof String && super.contains(((String)o).toLowerCase());
    }

    @Override
    public boolean add(String string) {
        // A null element throws NullPointerException here, since it is lower-cased before it is
        // stored.
        return super.add(string.toLowerCase());
    }

    @Override
    public boolean remove(Object o) {
        return o instanceof String ? super.remove(((String)o).toLowerCase()) : false;
    }

    @Override
    public boolean addAll(Collection<? extends String> collection) {
        boolean retValue = false;
        for (String string : collection) {
            // Each element goes through add so it gets lower-cased; the result is true if any
            // element was new, e.g. adding [A, a] to an empty set stores one entry and returns
            // true.
            retValue |= add(string);
        }
        return retValue;
    }

    public static class Builder {
        private final Set<String> set = new CaseInsensitiveSet();

        public Builder add(String value) {
            set.add(value);
            return this;
        }

        public Builder addAll(Collection<String> values) {
            set.addAll(values);
            return this;
        }

        /**
         * The returned set is an unmodifiable view over the builder's set, not a copy.
         */
        public Set<String> build() {
            return Collections.unmodifiableSet(set);
        }
    }
}
