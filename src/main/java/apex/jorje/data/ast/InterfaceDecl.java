/*
 * Immutable node for an interface declaration: modifiers, name, Optional type parameters and super
 * interface, and a member list. _InterfaceDecl forwards all six arguments in the same order.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;

import java.util.List;

public final class InterfaceDecl {
    public final Loc loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    /**
     * Type parameters are plain Identifiers, not TypeRefs, inside a GroupedList whose own Loc
     * spans the delimited group.
     */
    public final Optional<GroupedList<Identifier>> formalTypeArguments;
    /**
     * A single Optional TypeRef, so at most one super interface fits here.
     */
    public final Optional<TypeRef> superInterface;
    public final GroupedList<BlockMember> members;

    public InterfaceDecl(Loc loc, List<Modifier> modifiers, Identifier name, Optional<GroupedList<Identifier>> formalTypeArguments, Optional<TypeRef> superInterface, GroupedList<BlockMember> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.formalTypeArguments = formalTypeArguments;
        this.superInterface = superInterface;
        this.members = members;
    }

    public static final InterfaceDecl _InterfaceDecl(Loc loc, List<Modifier> modifiers, Identifier name, Optional<GroupedList<Identifier>> formalTypeArguments, Optional<TypeRef> superInterface, GroupedList<BlockMember> members) {
        return new InterfaceDecl(loc, modifiers, name, formalTypeArguments, superInterface, members);
    }
}
