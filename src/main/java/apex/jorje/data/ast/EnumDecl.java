/*
 * Immutable syntax-tree node for an enum declaration, holding its location, modifiers, name and
 * members. Each member is only an Identifier, so no per-member body or arguments can be stored
 * here.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

import java.util.List;

public final class EnumDecl {
    public final Loc loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    public final GroupedList<Identifier> members;

    public EnumDecl(Loc loc, List<Modifier> modifiers, Identifier name, GroupedList<Identifier> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.members = members;
    }

    /**
     * Forwards unchanged to the constructor, like the other _Name factories.
     */
    public static final EnumDecl _EnumDecl(Loc loc, List<Modifier> modifiers, Identifier name, GroupedList<Identifier> members) {
        return new EnumDecl(loc, modifiers, name, members);
    }
}
