/*
 * Walks two iterables in lockstep, yielding a Pair of the elements at each position, for callers
 * that expect both sides to have the same length. The iterable factory checks the sizes once, when
 * it is called. Each call to iterator() on the result starts fresh iterators over both sides, so
 * the returned iterable can be traversed repeatedly.
 */
package apex.jorje.semantic.util;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class EqualPairIterator<T, U> implements Iterator<Pair<T, U>> {

    /**
     * Formats elements with toString for the size mismatch message.
     */
    public static Function<Object, String> DEFAULT_FORMATTER = new Function<Object, String>() {
        @Override
        public String apply(Object t) {
            return t.toString();
        }
    };

    private final Iterator<T> left;
    private final Iterator<U> right;

    private EqualPairIterator(Iterator<T> left, Iterator<U> right) {
        this.left = left;
        this.right = right;
    }

    public static <T, U> Iterable<Pair<T, U>> iterable(final Iterable<T> left, final Iterable<U> right) {
        return iterable(left, DEFAULT_FORMATTER, right, DEFAULT_FORMATTER);
    }

    public static <T, U> Iterable<Pair<T, U>> iterable(final Iterable<T> left, Function<Object, String> leftFormatter,
        final Iterable<U> right, Function<Object, String> rightFormatter) {
        // Iterables.size may walk a non-collection input in full. With assertions disabled a
        // mismatch is ignored and iteration stops at the shorter side, e.g. [a, b] and [1, 2, 3]
        // yield (a, 1) and (b, 2).
        if (Iterables.size(left) != Iterables.size(right)) {
            String leftStr = Joiner.on(", ").join(Iterables.transform(left, leftFormatter));
            String rightStr = Joiner.on(", ").join(Iterables.transform(right, rightFormatter));
            assert Iterables.size(left) == Iterables.size(right) : "collections size do not match\n" +
                "left: " + leftStr + '\n' +
                "right: " + rightStr;
        }

        return new Iterable<Pair<T, U>>() {
            @Override
            public Iterator<Pair<T, U>> iterator() {
                return new EqualPairIterator<>(left.iterator(), right.iterator());
            }
        };
    }

    @Override
    public boolean hasNext() {
        return left.hasNext() && right.hasNext();
    }

    @Override
    public Pair<T, U> next() {
        if (hasNext()) {
            return new Pair<>(left.next(), right.next());
        } else {
            throw new NoSuchElementException();
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Cannot remove via iterator");
    }
}
