/*
 * Immutable node for a method declaration: modifiers, an Optional TypeRef, the name, parameters in
 * a GroupedList, an Optional Stmnt and its Loc. _MethodDecl forwards all six arguments in order.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;

import java.util.List;

public final class MethodDecl {
    public final Loc loc;
    public final List<Modifier> modifiers;
    public final Optional<TypeRef> type;
    public final Identifier name;
    /**
     * The GroupedList carries its own Loc for the whole parameter group, while each
     * FormalParameter entry has none.
     */
    public final GroupedList<FormalParameter> formalParameters;
    public final Optional<Stmnt> stmnt;

    public MethodDecl(Loc loc, List<Modifier> modifiers, Optional<TypeRef> type, Identifier name, GroupedList<FormalParameter> formalParameters, Optional<Stmnt> stmnt) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.formalParameters = formalParameters;
        this.stmnt = stmnt;
    }

    public static final MethodDecl _MethodDecl(Loc loc, List<Modifier> modifiers, Optional<TypeRef> type, Identifier name, GroupedList<FormalParameter> formalParameters, Optional<Stmnt> stmnt) {
        return new MethodDecl(loc, modifiers, type, name, formalParameters, stmnt);
    }
}
