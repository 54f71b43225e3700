/*
 * One declarator: a name plus an optional initializer expression, None when there is no
 * assignment; the factory mirrors the constructor.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Optional;

public final class VariableDecl {
    public final Identifier name;
    public final Optional<Expr> assignment;

    public VariableDecl(Identifier name, Optional<Expr> assignment) {
        this.name = name;
        this.assignment = assignment;
    }

    public static final VariableDecl _VariableDecl(Identifier name, Optional<Expr> assignment) {
        return new VariableDecl(name, assignment);
    }
}
