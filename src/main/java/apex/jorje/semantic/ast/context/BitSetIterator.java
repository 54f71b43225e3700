/*
 * Yields the indices of a BitSet's set bits as boxed integers in ascending order, reading the set
 * live rather than taking a copy. remove is not supported.
 */
package apex.jorje.semantic.ast.context;

import java.util.BitSet;
import java.util.Iterator;

public class BitSetIterator implements Iterator {

    private final BitSet bitSet;
    private int index;

    public BitSetIterator(BitSet bitSet) {
        this.bitSet = bitSet;
        // nextSetBit returns -1 when no bit is set, so hasNext is false from the start.
        index = bitSet.nextSetBit(0);
    }

    @Override
    public boolean hasNext() {
        return index >= 0;
    }

    @Override
    public Object next() {
        final int ret = index;
        // Finds the next set bit after the current one. After the last bit this becomes -1, which
        // ends the iteration.
        index = bitSet.nextSetBit(index + 1);
        return ret;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
