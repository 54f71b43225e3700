/*
 * Yields a starting type and then each type that encloses it, innermost first, by following
 * getEnclosingType until it returns null. The cursor is a field of the iterable and not of each
 * iterator, so every iterator() call shares one position and the chain is walked only once
 * overall.
 */
package apex.jorje.semantic.symbol.type;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class EnclosingTypeIterable implements Iterable<TypeInfo> {
    private TypeInfo nextEnclosingType;

    public EnclosingTypeIterable(TypeInfo leafTypeInfo) {
        nextEnclosingType = leafTypeInfo;
    }

    public Iterator<TypeInfo> iterator() {
        return new Iterator<TypeInfo>() {
            public boolean hasNext() {
                return nextEnclosingType != null;
            }

            public TypeInfo next() {
                if (nextEnclosingType == null) {
                    throw new NoSuchElementException();
                }
                TypeInfo retVal = nextEnclosingType;
                // Advancing before returning lets hasNext report false once the outermost type,
                // whose enclosing type is null, has been returned.
                nextEnclosingType = nextEnclosingType.getEnclosingType();
                return retVal;
            }

            public void remove() {
                throw new UnsupportedOperationException("Cannot remove items from "
                        + EnclosingTypeIterable.class.getSimpleName());
            }
        };
    }
}
