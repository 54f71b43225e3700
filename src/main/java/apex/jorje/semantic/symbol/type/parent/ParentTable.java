/*
 * Describes a type's resolved parents: its super type, the interfaces it names directly and every
 * interface it inherits, set once through resolve along with a flag saying whether the super
 * type's visibility should be checked.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Set;

public interface ParentTable {
    /**
     * An {@link Initializer} that supplies an already resolved, empty {@link ParentTableImpl}.
     */
    Initializer<ParentTable, TypeInfo> NONE = Initializers.ofInstance(ParentTableImpl.emptyTable());

    TypeInfo superType();

    Set<TypeInfo> immediateInterfaces();

    Set<TypeInfo> allInterfaces();

    void resolve(TypeInfo superType, Set<TypeInfo> immediateInterfaces, boolean checkSuperVisibility);

    boolean isResolved();

    boolean checkSuperVisibility();

}
