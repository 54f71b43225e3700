/*
 * Holds a type's supertype, its directly declared interfaces and the transitive set of all
 * interfaces it implements, computed when resolve is called.
 */
package apex.jorje.semantic.symbol.type;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

public class ParentTableImpl implements ParentTable {
    /**
     * Null both before resolve and for a type resolved with no supertype.
     */
    private TypeInfo superType;
    private Set<TypeInfo> interfaces;
    private Set<TypeInfo> allInterfaces;
    private boolean resolved = false;

    public ParentTableImpl() {
        this.interfaces = Collections.emptySet();
        this.allInterfaces = Collections.emptySet();
    }

    public TypeInfo superType() {
        return superType;
    }

    public Set<TypeInfo> interfaces() {
        return interfaces;
    }

    public Set<TypeInfo> allInterfaces() {
        return allInterfaces;
    }

    /**
     * The supertype and interfaces must be resolved first, because their allInterfaces sets are
     * read here. For example, if the supertype implements I1 and the direct interface I2 extends
     * I3, allInterfaces becomes {I1, I3, I2}. Inherited sets come first and direct interfaces
     * last, and the ImmutableSet builder drops repeats while keeping insertion order.
     */
    public ParentTable resolve(TypeInfo superType, Set<TypeInfo> interfaces) {
        assert (superType == null || superType.parents().isResolved()) : "superType hasn't been resolved";
        this.superType = superType;
        this.interfaces = interfaces;

        ImmutableSet.Builder<TypeInfo> builder = ImmutableSet.builder();
        if (superType != null) {
            builder.addAll(superType.parents().allInterfaces());
        }
        for (TypeInfo interfaceType : interfaces) {
            assert interfaceType.parents().isResolved() : "interfaceType hasn't been resolved";
            builder.addAll(interfaceType.parents().allInterfaces());
        }
        builder.addAll(interfaces);
        this.allInterfaces = builder.build();

        resolved = true;
        return this;
    }

    public boolean isResolved() {
        return resolved;
    }
}
