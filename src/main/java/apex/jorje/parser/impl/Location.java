package apex.jorje.parser.impl;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PackageDecl;
import apex.jorje.data.ast.Stmnt;

/**
 * The source location of parse tree nodes, for the callers that ask the parser package; the
 * answers are those of apex.jorje.services.Location.
 */
public final class Location {
    private Location() {
    }

    /**
     * Delegates, so both Location classes report the same loc for a declaration.
     */
    public static Loc from(Stmnt.VariableDeclStmnt stmnt) {
        return apex.jorje.services.Location.from(stmnt);
    }

    /**
     * These nodes carry their own loc.
     */
    public static Loc from(Expr.VariableExpr expr) {
        return expr.loc;
    }

    public static Loc from(CompilationUnit.AnonymousBlockUnit unit) {
        return unit.loc;
    }

    /**
     * None has no source, so it gives a synthetic loc.
     */
    public static Loc from(Optional<PackageDecl> packageName) {
        return packageName.match(new Optional.MatchBlock<PackageDecl, Loc>() {
            @Override
            public Loc _case(Optional.Some<PackageDecl> x) {
                // The loc of the package declaration itself.
                return x.value.loc;
            }

            @Override
            public Loc _case(Optional.None<PackageDecl> x) {
                return Loc._SyntheticLoc();
            }
        });
    }
}
