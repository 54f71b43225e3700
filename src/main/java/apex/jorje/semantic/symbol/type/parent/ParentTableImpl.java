package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

public class ParentTableImpl implements ParentTable {

    private TypeInfo superType;
    private Set<TypeInfo> immediateInterfaces;
    private Set<TypeInfo> allInterfaces;
    private boolean resolved = false;
    private boolean checkSuperVisibility;

    public ParentTableImpl() {
        this.immediateInterfaces = Collections.emptySet();
        this.allInterfaces = Collections.emptySet();
    }

    /**
     * Resolved with no super type and no interfaces, for types that have no parents at all.
     */
    public static ParentTable emptyTable() {
        ParentTableImpl parentTable = new ParentTableImpl();
        parentTable.superType = null;
        parentTable.resolved = true;
        return parentTable;
    }

    /**
     * @return Returns the superType for the corresponding Type, or null if it has none.
     */
    @Override
    public TypeInfo superType() {
        return superType;
    }

    /**
     * @return Returns all the interfaces directly extended by this interface or implemented by this class.
     */
    @Override
    public Set<TypeInfo> immediateInterfaces() {
        return immediateInterfaces;
    }

    /**
     * @return Returns the immediate interfaces together with all the interfaces
     * they and the super type inherit. This collection will never be null.
     */
    @Override
    public Set<TypeInfo> allInterfaces() {
        return allInterfaces;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public void resolve(TypeInfo superType, Set<TypeInfo> immediateInterfaces, boolean checkSuperVisibility) {
        // Parents must be resolved bottom-up, since allInterfaces copies each interface's own
        // inherited set.
        assert superType == null || superType.parents().isResolved() : "superType hasn't been resolved";

        this.superType = superType;
        this.immediateInterfaces = immediateInterfaces;
        this.checkSuperVisibility = checkSuperVisibility;

        final ImmutableSet.Builder<TypeInfo> builder = ImmutableSet.<TypeInfo>builder();
        if (superType != null) {
            builder.addAll(superType.parents().allInterfaces());
        }
        for (TypeInfo interfaceType : immediateInterfaces) {
            assert interfaceType.parents().isResolved() : "interfaceType hasn't been resolved";

            Set<TypeInfo> inheritedInterfaces = interfaceType.parents().allInterfaces();
            builder.addAll(inheritedInterfaces);
        }
        // The set is built immutably, so a later change to the interface's table does not reach
        // this one; duplicates across branches appear once.
        builder.addAll(immediateInterfaces);

        this.allInterfaces = builder.build();

        resolved = true;
    }

    @Override
    public boolean checkSuperVisibility() {
        return checkSuperVisibility;
    }

}
