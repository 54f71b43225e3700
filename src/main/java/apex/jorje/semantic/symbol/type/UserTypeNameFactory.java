/*
 * Builds the three names of a user-defined type: the plain name, a dot-separated Apex name and a
 * slash-separated bytecode name. The package-private create dispatches on the compilation unit's
 * kind and sends class, interface, enum and trigger units to a private overload that computes both
 * qualified names independently. A top-level type is qualified by its package declaration when one
 * is present, and otherwise by the source file's namespace. An inner type is qualified by the
 * enclosing type's already-built names instead. Anonymous blocks get a fixed name, and invalid
 * units throw.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.PackageDecl;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterUtil;

import java.util.Collections;
import java.util.List;

public class UserTypeNameFactory {
    /**
     * Only ever added to bytecode names, so a trigger's Apex name carries no such prefix.
     */
    private static final String TRIGGER_PREFIX = "__sfdc_trigger/";

    static final String ANONYMOUS_BLOCK_NAME = "anon";

    /**
     * DOT qualifies Apex names and SLASH qualifies bytecode names; the chosen value is also passed
     * to the package list printer.
     */
    private enum Separator {
        SLASH("/"),
        DOT(".");

        private final String value;

        Separator(String value) {
            this.value = value;
        }
    }

    /**
     * An absent package declaration becomes an empty identifier list, so the printed package name
     * is empty and getPrefix falls back to the namespace.
     */
    private static List<Identifier> getPackageName(Optional<PackageDecl> packageDecl) {
        return packageDecl.match(
                new Optional.MatchBlock<PackageDecl, List<Identifier>>() {
                    @Override
                    public List<Identifier> _case(Optional.Some<PackageDecl> x) {
                        return ((PackageDecl) x.value).packageName;
                    }

                    @Override
                    public List<Identifier> _case(Optional.None<PackageDecl> x) {
                        return Collections.emptyList();
                    }
                }
        );
    }

    /**
     * The assertions require any enclosing type to be a user type from the same namespace as the
     * source file, because inner names reuse that type's qualified names as their prefix.
     */
    static UserTypeName create(final SourceFile sourceFile, final TypeInfo enclosingType, final CompilationUnit typeRef) {
        assert(enclosingType == null || (enclosingType instanceof UserTypeInfo)) : "outer type should be a user defined type";
        assert(enclosingType == null || sourceFile.getNamespace().equals(enclosingType.getNamespace())) : "namespace mismatch";

        return typeRef.match(
            new CompilationUnit.MatchBlock<UserTypeName>() {
                @Override
                public UserTypeName _case(CompilationUnit.ClassDeclUnit x) {
                    return create(sourceFile, enclosingType, x.body.name.value, "", x.packageName);
                }

                @Override
                public UserTypeName _case(CompilationUnit.InterfaceDeclUnit x) {
                    return create(sourceFile, enclosingType, x.body.name.value, "", x.packageName);
                }

                @Override
                public UserTypeName _case(CompilationUnit.InvalidDeclUnit x) {
                    // We should never need to create a name for an invalid unit.
                    throw new UnreachableCodeException();
                }

                @Override
                public UserTypeName _case(CompilationUnit.TriggerDeclUnit x) {
                    assert(enclosingType == null) : "triggers cannot be an inner type";
                    // Only triggers pass a non-empty unit prefix; an enclosing type is ruled out,
                    // so the prefix never meets the "$" inner-type path.
                    return create(sourceFile, enclosingType, x.name.value, TRIGGER_PREFIX, x.packageName);
                }

                @Override
                public UserTypeName _case(final CompilationUnit.AnonymousBlockUnit ab) {
                    assert(enclosingType == null) : "anonymous cannot be an inner type";
                    // The name is fixed and gets no namespace or package qualification, so every
                    // anonymous block gets the same three names.
                    return UserTypeName.builder()
                        .setName(ANONYMOUS_BLOCK_NAME)
                        .setApexName(ANONYMOUS_BLOCK_NAME)
                        .setByteCodeName(ANONYMOUS_BLOCK_NAME)
                        .build();
                }

                @Override
                public UserTypeName _case(CompilationUnit.EnumDeclUnit x) {
                    return create(sourceFile, enclosingType, x.body.name.value, "", x.packageName);
                }
            }
        );
    }

    private static UserTypeName create(SourceFile sourceFile, TypeInfo enclosingType, String name, String unitPrefix, Optional<PackageDecl> packageName) {
        String apexName = createApexName(sourceFile, enclosingType, name, packageName);
        String bytecodeName = createByteCodeName(sourceFile, enclosingType, unitPrefix, name, packageName);

        return UserTypeName.builder()
            .setName(name)
            .setApexName(apexName)
            .setByteCodeName(bytecodeName)
            .build();
    }

    private static String createApexName(SourceFile sourceFile, TypeInfo enclosingType, String className, Optional<PackageDecl> packageName) {
        // An inner type ignores the package and namespace and nests under the enclosing type's
        // Apex name, so Inner inside X becomes "X.Inner".
        String prefix = (enclosingType == null) ? getPrefix(sourceFile, packageName, Separator.DOT) : (enclosingType.getApexName() + ".");

        return prefix + className;
    }

    private static String getPrefix(SourceFile sourceFile, Optional<PackageDecl> packageDecl, Separator separator) {
        Printer<Iterable<Identifier>> packagePrinter = ListPrinter.create(
            PrinterUtil.get().getFactory().identifierPrinter(),
            separator.value,
            "",
            separator.value);

        // A new PrintContext is created for each call, so no printing state carries over between
        // names.
        String packageName = packagePrinter.print(getPackageName(packageDecl), new PrintContext());

        // If the package name is empty, the SourceFile namespace decides the top-level name.
        Namespace namespace = sourceFile.getNamespace();
        // A non-empty package name takes precedence over the namespace; with neither, the prefix
        // is empty and a top-level name is just the class name.
        String namespaceName = Namespace.isEmptyOrNull(namespace) ? "" : (namespace.getGlobal() + separator.value);
        return packageName.isEmpty() ? namespaceName : packageName;
    }

    private static String createByteCodeName(SourceFile sourceFile, TypeInfo enclosingType, String unitPrefix, String className, Optional<PackageDecl> packageName) {
        assert(enclosingType == null || unitPrefix.isEmpty());

        // An inner type's bytecode name uses "$" after the enclosing bytecode name, so Inner
        // inside X becomes "X$Inner".
        String prefix = (enclosingType == null) ? getPrefix(sourceFile, packageName, Separator.SLASH) : (enclosingType.getByteCodeName() + "$");

        // The trigger prefix goes in front of the package or namespace prefix, ahead of the whole
        // qualified name.
        return unitPrefix + prefix + className;
    }
}
