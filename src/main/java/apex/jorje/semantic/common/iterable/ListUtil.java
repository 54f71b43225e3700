/*
 * Small static helpers for building lists and reshaping arrays, mainly turning flat elements into
 * single-column two-dimensional arrays.
 */
package apex.jorje.semantic.common.iterable;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;

public class ListUtil {

    public static <T> List<T> concat(T elem, List<T> rest) {
        // Guava's ImmutableList rejects nulls, so a null elem or a null entry in rest throws
        // NullPointerException.
        return ImmutableList.<T>builder().add(elem).addAll(rest).build();
    }

    public static <T> T[][] expand(T[] array, Class<T> clazz) {
        // Creates an array of array.length rows with one column each; for [a, b] the result is
        // [[a], [b]].
        @SuppressWarnings("unchecked")
        T[][] expand = (T[][]) Array.newInstance(clazz, array.length, 1);
        for (int i = 0; i < array.length; i++) {
            expand[i][0] = array[i];
        }
        return expand;
    }

    /**
     * Each element from all collections, in order, becomes its own one-element row, e.g. ([x], [y,
     * z]) gives [[x], [y], [z]].
     */
    @SafeVarargs
    public static <T> T[][] to2dArray(Class<T> clazz, Collection<? extends T>... data) {
        // Concat elements, turn into array, expand
        return expand(Iterables.toArray(Iterables.concat(data), clazz), clazz);
    }

    public static <T> boolean ensureNone(List<T> list, Predicate<T> predicate) {
        // True when no element matches, including for an empty list.
        return !Iterables.tryFind(list, predicate).isPresent();
    }
}
