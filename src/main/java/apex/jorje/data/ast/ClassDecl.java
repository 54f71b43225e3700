/*
 * Immutable syntax-tree node for a class declaration. Its public final fields hold the location,
 * modifiers, name, optional type parameters, optional superclass, implemented interfaces and
 * grouped members. The constructor stores each reference as given, and the static factory only
 * forwards to it.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;

import java.util.List;

public final class ClassDecl {
    public final Loc loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    /**
     * Unlike interfaces, which is a plain list, the type parameters and superclass are wrapped in
     * the package's own Optional type rather than java.util.Optional.
     */
    public final Optional<GroupedList<Identifier>> formalTypeArguments;
    public final Optional<TypeRef> superClass;
    public final List<TypeRef> interfaces;
    public final GroupedList<BlockMember> members;

    public ClassDecl(Loc loc, List<Modifier> modifiers, Identifier name, Optional<GroupedList<Identifier>> formalTypeArguments, Optional<TypeRef> superClass, List<TypeRef> interfaces, GroupedList<BlockMember> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.formalTypeArguments = formalTypeArguments;
        this.superClass = superClass;
        this.interfaces = interfaces;
        this.members = members;
    }

    public static final ClassDecl _ClassDecl(Loc loc, List<Modifier> modifiers, Identifier name, Optional<GroupedList<Identifier>> formalTypeArguments, Optional<TypeRef> superClass, List<TypeRef> interfaces, GroupedList<BlockMember> members) {
        return new ClassDecl(loc, modifiers, name, formalTypeArguments, superClass, interfaces, members);
    }
}
