/*
 * Pairs up elements of two iterables position by position into Pair objects. The factory first
 * compares their sizes and, when assertions are enabled, fails with both sides listed. The
 * returned Iterable creates fresh iterators on each call, so it can be iterated more than once.
 * Each iterator advances both sides together and stops as soon as either runs out.
 */
package apex.jorje.semantic.common.iterator;

import apex.jorje.semantic.util.PairIterator.Pair;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class EqualPairIterator<T, U> implements Iterator<Pair<T, U>> {

    /**
     * Elements are formatted for the mismatch message through toString, so a null element throws
     * NullPointerException when the sizes differ.
     */
    private static final Function<Object, String> DEFAULT_FORMATTER = new Function<Object, String>() {
            @Override
            public String apply(Object input) {
                return input.toString();
            }
    };

    private final Iterator<T> left;
    private final Iterator<U> right;

    private EqualPairIterator(Iterator<T> left, Iterator<U> right) {
        this.left = left;
        this.right = right;
    }

    public static <T, U> Iterable<Pair<T, U>> iterable(Iterable<T> left, Iterable<U> right) {
        return iterable(left, DEFAULT_FORMATTER, right, DEFAULT_FORMATTER);
    }

    private static <T, U> Iterable<Pair<T, U>> iterable(Iterable<T> left,
            Function<Object, String> leftFormatter,
            Iterable<U> right,
            Function<Object, String> rightFormatter) {

        // Iterables.size walks any iterable that is not a Collection, so this check can traverse
        // both inputs in full. The joined strings are built only on a mismatch, and the assert
        // throws AssertionError only when assertions are enabled; otherwise iteration proceeds.
        if (Iterables.size(left) != Iterables.size(right)) {
            String leftStr = Joiner.on(", ").join(Iterables.transform(left, leftFormatter));
            String rightStr = Joiner.on(", ").join(Iterables.transform(right, rightFormatter));
            assert Iterables.size(left) == Iterables.size(right) : "collections size do not match\nleft: "
                    + leftStr + "\nright: " + rightStr;
        }

        return new Iterable<Pair<T, U>>() {
            public Iterator<Pair<T, U>> iterator() {
                return new EqualPairIterator<>(left.iterator(), right.iterator());
            }
        };
    }

    public boolean hasNext() {
        // Both sides must have an element; with left [1, 2, 3] and right [a, b] the pairs are (1,
        // a) and (2, b).
        return left.hasNext() && right.hasNext();
    }

    public Pair<T, U> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        return new Pair<>(left.next(), right.next());
    }

    public void remove() {
        throw new UnsupportedOperationException("Cannot remove via iterator");
    }
}
