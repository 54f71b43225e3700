/*
 * Checks that a compilation unit declares neither a package nor any imports, adding one semantic
 * error if it does. resolve reads the package names and the imports from each kind of unit through
 * two separate match blocks, then tests the two lists together. A single shared instance is
 * reached through get().
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.ImportDecl;
import apex.jorje.data.ast.PackageDecl;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.services.Location;

import java.util.Collections;
import java.util.List;

class PackageImportCalculator {

    private static final PackageImportCalculator INSTANCE = new PackageImportCalculator();

    private PackageImportCalculator() {
    }

    public static PackageImportCalculator get() {
        return INSTANCE;
    }

    /**
     * An absent package declaration becomes an empty list, so every unit kind yields a list that
     * can be tested for emptiness.
     */
    private static List<Identifier> getPackageNames(Optional<PackageDecl> packageName) {
        return packageName.match(new Optional.MatchBlock<PackageDecl, List<Identifier>>() {
            @Override
            public List<Identifier> _case(Optional.Some<PackageDecl> some) {
                return some.value.packageName;
            }

            @Override
            public List<Identifier> _case(Optional.None<PackageDecl> none) {
                return Collections.emptyList();
            }
        });
    }

    /**
     * Adds at most one error per unit, however many package names or imports it has. For example,
     * a class unit with no package and two imports gives an empty name list and an import list of
     * size 2, so exactly one error is added at the unit's location.
     */
    public void resolve(ErrorCollector errors, CompilationUnit typeRef) {
        List<Identifier> packageNames =
            typeRef.match(new CompilationUnit.MatchBlock<List<Identifier>>() {

                @Override
                public List<Identifier> _case(CompilationUnit.ClassDeclUnit unit) {
                    return getPackageNames(unit.packageName);
                }

                @Override
                public List<Identifier> _case(CompilationUnit.InterfaceDeclUnit unit) {
                    return getPackageNames(unit.packageName);
                }

                @Override
                public List<Identifier> _case(CompilationUnit.EnumDeclUnit unit) {
                    return getPackageNames(unit.packageName);
                }

                @Override
                public List<Identifier> _case(CompilationUnit.TriggerDeclUnit whole) {
                    return getPackageNames(whole.packageName);
                }

                @Override
                public List<Identifier> _case(CompilationUnit.AnonymousBlockUnit whole) {
                    // An anonymous block supplies no package names here, so it can never cause the
                    // error.
                    return Collections.emptyList();
                }

                @Override
                public List<Identifier> _case(CompilationUnit.InvalidDeclUnit whole) {
                    // An invalid unit is not expected at this point and throws instead of
                    // producing a list.
                    throw new UnexpectedCodePathException();
                }
            });

        List<ImportDecl> imports = typeRef.match(new CompilationUnit.MatchBlock<List<ImportDecl>>() {
            @Override
            public List<ImportDecl> _case(CompilationUnit.ClassDeclUnit unit) {
                return unit.imports;
            }

            @Override
            public List<ImportDecl> _case(CompilationUnit.InterfaceDeclUnit unit) {
                return unit.imports;
            }

            @Override
            public List<ImportDecl> _case(CompilationUnit.EnumDeclUnit unit) {
                return unit.imports;
            }

            @Override
            public List<ImportDecl> _case(CompilationUnit.TriggerDeclUnit whole) {
                return whole.imports;
            }

            @Override
            public List<ImportDecl> _case(CompilationUnit.AnonymousBlockUnit whole) {
                // Anonymous blocks contribute no imports either, matching their empty package list
                // above.
                return Collections.emptyList();
            }

            @Override
            public List<ImportDecl> _case(CompilationUnit.InvalidDeclUnit whole) {
                throw new UnexpectedCodePathException();
            }
        });

        // The error is added unless both lists are empty.
        if (!(packageNames.isEmpty() && imports.isEmpty())) {
            errors.add(new SemanticException(Location.from(typeRef), "Packages and Imports not allowed."));
        }
    }
}
