/*
 * The shared part of a declaration: the modifiers and the type stored once for all the
 * VariableDecl entries in decls, each of which adds only a name and an optional initializer.
 */
package apex.jorje.data.ast;

import java.util.List;

public final class VariableDecls {
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final List<VariableDecl> decls;

    public VariableDecls(List<Modifier> modifiers, TypeRef type, List<VariableDecl> decls) {
        this.modifiers = modifiers;
        this.type = type;
        this.decls = decls;
    }

    public static final VariableDecls _VariableDecls(List<Modifier> modifiers, TypeRef type, List<VariableDecl> decls) {
        return new VariableDecls(modifiers, type, decls);
    }
}
