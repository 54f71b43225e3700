/*
 * Immutable node that pairs a source location with the ordered list of identifiers forming a
 * package name; the static factory only forwards to the constructor.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

import java.util.List;

public final class PackageDecl {
    public final Loc loc;
    public final List<Identifier> packageName;

    public PackageDecl(Loc loc, List<Identifier> packageName) {
        this.loc = loc;
        this.packageName = packageName;
    }

    public static final PackageDecl _PackageDecl(Loc loc, List<Identifier> packageName) {
        return new PackageDecl(loc, packageName);
    }
}
