/*
 * Pairs elements of two iterables position by position, continuing until both are exhausted and
 * padding the shorter side with null. Each call on the returned Iterable starts fresh iterators
 * over both inputs.
 */
package apex.jorje.semantic.common.iterator;

import apex.jorje.semantic.util.PairIterator.Pair;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class NotEqualPairIterator<Left, Right> implements Iterator<Pair<Left, Right>> {

    private final Iterator<Left> left;
    private final Iterator<Right> right;

    private NotEqualPairIterator(Iterator<Left> left, Iterator<Right> right) {
        this.left = left;
        this.right = right;
    }

    public static <Left, Right> Iterable<Pair<Left, Right>> iterable(Iterable<Left> left, Iterable<Right> right) {
        return new Iterable<Pair<Left, Right>>() {
            public Iterator<Pair<Left, Right>> iterator() {
                return new NotEqualPairIterator<>(left.iterator(), right.iterator());
            }
        };
    }

    public boolean hasNext() {
        // Iteration continues while either side has elements; for [1, 2, 3] and [a] the pairs are
        // (1, a), (2, null), (3, null).
        return left.hasNext() || right.hasNext();
    }

    public Pair<Left, Right> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        return new Pair<>(next(left), next(right));
    }

    public void remove() {
        throw new UnsupportedOperationException("Cannot remove via iterator");
    }

    private <T> T next(Iterator<T> iterator) {
        // A null here means the side ran out or held a null element; the pair cannot tell the two
        // apart.
        return iterator.hasNext() ? iterator.next() : null;
    }
}
