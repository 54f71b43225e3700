/*
 * Walks two iterables in lockstep, yielding each position's elements together as a Pair. The
 * iterable factory hands out a fresh PairIterator over new iterators from both sources on every
 * call, and iteration stops once either side runs out.
 */
package apex.jorje.semantic.util;

import com.google.common.collect.Iterables;

import java.util.Iterator;

/**
 * Creates an Iterator that will iterate over both iterators as a pair
 *
 */
public class PairIterator<T, U> implements Iterator<PairIterator.Pair<T, U>> {
  private final Iterator<T> left;
  private final Iterator<U> right;

  private PairIterator(Iterator<T> left, Iterator<U> right) {
    this.left = left;
    this.right = right;
  }

  public static <T, U> Iterable<Pair<T, U>> iterable(Iterable<T> left, Iterable<U> right) {
    // Runs only with assertions enabled, and Iterables.size walks both inputs in full.
    assert Iterables.size(left) == Iterables.size(right) : "collections size does not match probably unexpected results.\n"
        + "left: " + left + "\nright: " + right;
    return new Iterable<Pair<T, U>>() {
      @Override
      public Iterator<Pair<T, U>> iterator() {
        return new PairIterator<T, U>(left.iterator(), right.iterator());
      }
    };
  }

  @Override
  public boolean hasNext() {
    // Both sides must have more, so sizes 3 and 5 yield 3 pairs.
    return left.hasNext() && right.hasNext();
  }

  @Override
  public Pair<T, U> next() {
    // Advances both sources together, keeping their positions aligned.
    return new Pair<T, U>(left.next(), right.next());
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException("Cannot remove via iterator");
  }

  public static class Pair<T, U> {
    public final T left;
    public final U right;

    public Pair(T left, U right) {
      this.left = left;
      this.right = right;
    }
  }
}
