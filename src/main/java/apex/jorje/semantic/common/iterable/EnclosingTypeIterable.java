/*
 * Walks outward through a type's chain of enclosing types, starting with the given type itself and
 * ending after the outermost one, whose enclosing type is null.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class EnclosingTypeIterable implements Iterable<TypeInfo> {

    /**
     * The iterator advances this field in place, so all iterators from one instance share the
     * position; once a walk finishes, a new iterator yields nothing.
     */
    private TypeInfo type;

    public EnclosingTypeIterable(TypeInfo type) {
        this.type = type;
    }

    public Iterator<TypeInfo> iterator() {
        return new Iterator<TypeInfo>() {
            public boolean hasNext() {
                return type != null;
            }

            public TypeInfo next() {
                if (type == null) {
                    throw new NoSuchElementException();
                }
                TypeInfo retVal = type;
                // The cursor moves before the return, so the next call sees the enclosing type of
                // the one just returned.
                type = type.getEnclosingType();
                return retVal;
            }

            public void remove() {
                throw new UnsupportedOperationException("Cannot remove items from " + EnclosingTypeIterable.class.getSimpleName());
            }
        };
    }
}
