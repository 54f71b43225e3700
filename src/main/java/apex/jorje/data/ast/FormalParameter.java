/*
 * Immutable node for one method parameter: its modifiers, TypeRef and name, with no Loc of its
 * own; MethodDecl holds these in a GroupedList.
 */
package apex.jorje.data.ast;

import java.util.List;

public final class FormalParameter {
    /**
     * Stored by reference, not copied.
     */
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final Identifier name;

    public FormalParameter(List<Modifier> modifiers, TypeRef type, Identifier name) {
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
    }

    public static final FormalParameter _FormalParameter(List<Modifier> modifiers, TypeRef type, Identifier name) {
        return new FormalParameter(modifiers, type, name);
    }
}
