/*
 * Immutable node holding a list of Identifiers and a Loc; the list is kept by reference as passed.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

import java.util.List;

public final class ImportDecl {
    public final Loc loc;
    public final List<Identifier> names;

    public ImportDecl(Loc loc, List<Identifier> names) {
        this.loc = loc;
        this.names = names;
    }

    public static final ImportDecl _ImportDecl(Loc loc, List<Identifier> names) {
        return new ImportDecl(loc, names);
    }
}
