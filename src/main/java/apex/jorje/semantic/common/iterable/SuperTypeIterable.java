/*
 * Walks a type's superclass chain, starting with the given type itself and following
 * parents().superType() until it returns null.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class SuperTypeIterable implements Iterable<TypeInfo> {

    /**
     * All iterators from this instance share this field and advance it in place, so the chain can
     * be walked only once per instance.
     */
    private TypeInfo type;

    public SuperTypeIterable(TypeInfo type) {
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
                TypeInfo retValue = type;
                // The cursor advances before the return, so the next call yields the supertype of
                // the value just returned.
                type = type.parents().superType();
                return retValue;
            }

            public void remove() {
                throw new UnsupportedOperationException("Cannot remove items from " + SuperTypeIterable.class.getSimpleName());
            }
        };
    }
}
