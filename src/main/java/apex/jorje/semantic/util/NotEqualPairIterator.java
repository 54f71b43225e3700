/*
 * Walks two iterables side by side until both are exhausted, pairing elements by position and
 * filling the shorter side with null. Each iterator() call on the returned iterable starts fresh
 * iterators over both inputs.
 */
package apex.jorje.semantic.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class NotEqualPairIterator<Left, Right> implements Iterator<Pair<Left, Right>> {

    private final Iterator<Left> left;
    private final Iterator<Right> right;

    private NotEqualPairIterator(Iterator<Left> left, Iterator<Right> right) {
        this.left = left;
        this.right = right;
    }

    public static <Left, Right> Iterable<Pair<Left, Right>> iterable(final Iterable<Left> left, final Iterable<Right> right) {
        return new Iterable<Pair<Left, Right>>() {
                @Override
            public Iterator<Pair<Left, Right>> iterator() {
                return new NotEqualPairIterator<>(left.iterator(), right.iterator());
            }
        };
    }

    @Override
    public boolean hasNext() {
        // Continues while either side has elements, e.g. [a, b, c] and [1] give (a, 1), (b, null),
        // (c, null); a null element on one side cannot be told apart from padding.
        return left.hasNext() || right.hasNext();
    }

    @Override
    public Pair<Left, Right> next() {
        if (hasNext()) {
            return new Pair<>(next(left), next(right));
        } else {
            throw new NoSuchElementException();
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Cannot remove via iterator");
    }

    // yields null once the given side is exhausted
    private <T> T next(Iterator<T> iterator) {
        return iterator.hasNext() ? iterator.next() : null;
    }
}
