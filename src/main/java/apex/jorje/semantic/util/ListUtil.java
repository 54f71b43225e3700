/*
 * Small list and array helpers: prepending to an immutable list and reshaping flat data into
 * single-column two-dimensional arrays.
 */
package apex.jorje.semantic.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;

public class ListUtil {

    public static <T> List<T> concat(T elem, List<T> rest) {
        return ImmutableList.<T>builder().add(elem).addAll(rest).build();
    }

    public static <T> T[][] expand(T[] array, Class<T> clazz) {
        @SuppressWarnings("unchecked")
        T[][] expand = (T[][]) Array.newInstance(clazz, array.length, 1);
        for (int i = 0; i < array.length; i++) {
            expand[i][0] = array[i];
        }
        return expand;
    }

    @SafeVarargs
    public static <T> T[][] to2dArray(Class<T> clazz, Collection<? extends T>... data) {
        // The collections are concatenated in argument order before expanding.
        return expand(Iterables.toArray(Iterables.concat(data), clazz), clazz);
    }
}
