/*
 * Derives the three names of a user-defined Apex type (plain name, Apex name and byte code name)
 * from its compilation unit, the source file's namespace, an optional package declaration and an
 * optional enclosing type. The public create matches on the unit kind and, except for anonymous
 * blocks and invalid units, passes the type name to the private create. The private create builds
 * the Apex name with dot separators and the byte code name with slash separators and a dollar sign
 * for nesting. Top-level names take their prefix from the package or, failing that, the namespace.
 * Inner names extend the enclosing type's own names.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.PackageDecl;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterUtil;

import java.util.Collections;
import java.util.List;

/**
 * Creates the type names based on the definition. See {@link UserTypeName} for
 * further documentation
 */
public class UserTypeNameFactory {

    /**
     * Within this factory it is prepended only to trigger byte code names, ahead of any namespace
     * or package prefix; the Apex name of a trigger never carries it.
     */
    public static final String TRIGGER_PREFIX = "__sfdc_trigger/";

    /**
     * Serves as all three names of an anonymous block, with no namespace or package prefix.
     */
    static final String ANONYMOUS_BLOCK_NAME = "anon";

    /**
     * Turns the optional package declaration into an identifier list; None yields an empty list
     * rather than null, so the printer in getPrefix always receives an iterable.
     */
    private static List<Identifier> getPackageName(Optional<PackageDecl> packageDecl) {
        return packageDecl.match(new Optional.MatchBlock<PackageDecl, List<Identifier>>() {
            @Override
            public List<Identifier> _case(Optional.Some<PackageDecl> x) {
                return x.value.packageName;
            }

            @Override
            public List<Identifier> _case(Optional.None<PackageDecl> x) {
                return Collections.emptyList();
            }
        });
    }

    /**
     * When an enclosing type is given it must be a user type in the source file's namespace; both
     * conditions are checked only by assertions, and inner names are then derived from the
     * enclosing type's names.
     */
    public static UserTypeName create(final SourceFile sourceFile, final TypeInfo enclosingType,
        CompilationUnit typeRef) {
        assert enclosingType == null ||
            enclosingType instanceof UserTypeInfo : "outer type should be a user defined type";

        assert enclosingType == null ||
            sourceFile.getNamespace()
                .equals(enclosingType.getNamespace()) : "namespace mismatch";

        return typeRef.match(new CompilationUnit.MatchBlock<UserTypeName>() {
            @Override
            public UserTypeName _case(CompilationUnit.TriggerDeclUnit x) {
                // Triggers are always top level, which also keeps the assertion in
                // createByteCodeName true for the nonempty trigger prefix.
                assert enclosingType == null : "triggers cannot be an inner type";
                return create(sourceFile, enclosingType, x.name.value, TRIGGER_PREFIX, x.packageName);
            }

            @Override
            public UserTypeName _case(CompilationUnit.AnonymousBlockUnit ab) {
                assert enclosingType == null : "anonymous cannot be an inner type";
                // Anonymous blocks ignore the namespace, package and enclosing type, so every one
                // gets the same names.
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
                // Invalid units have no name to derive, so they end in UnexpectedCodePathException
                // instead of a name.
                throw new UnexpectedCodePathException();
            }
        });
    }

    /**
     * For class Foo in a source file whose namespace has global name ns and no package, this
     * yields name Foo, Apex name ns.Foo and byte code name ns/Foo; a trigger T gets byte code name
     * TRIGGER_PREFIX followed by ns/T.
     */
    private static UserTypeName create(SourceFile sourceFile, TypeInfo enclosingType, String name,
        String unitPrefix, Optional<PackageDecl> packageName) {
        String apexName = createApexName(sourceFile, enclosingType, name, packageName);
        String byteCodeName = createByteCodeName(sourceFile, enclosingType, unitPrefix, name, packageName);

        return UserTypeName.builder()
            .setName(name)
            .setApexName(apexName)
            .setByteCodeName(byteCodeName)
            .build();
    }

    private static String createApexName(SourceFile sourceFile, TypeInfo enclosingType, String className,
        Optional<PackageDecl> packageName) {
        String prefix;
        // An enclosing anonymous block adds nothing to the Apex name, so a type declared inside it
        // is named as if top level; createByteCodeName has no such case and still nests under the
        // block's byte code name.
        if (enclosingType == null || enclosingType.getUnitType() == UnitType.ANONYMOUS) {
            prefix = getPrefix(sourceFile, packageName, Separator.DOT);
        } else {
            // Inner types extend the enclosing Apex name, e.g. enclosing ns.Outer and name Inner
            // give ns.Outer.Inner.
            prefix = enclosingType.getApexName() + ".";
        }
        return prefix + className;
    }

    private static String getPrefix(SourceFile sourceFile, Optional<PackageDecl> packageDecl, Separator separator) {
        Printer<Iterable<Identifier>> packagePrinter = ListPrinter.create(
            PrinterUtil.get().getFactory().identifierPrinter(),
            separator.value, "", separator.value);
        String packageName = packagePrinter.print(getPackageName(packageDecl), new PrintContext());
        Namespace namespace = sourceFile.getNamespace();
        // An empty or null namespace adds nothing; otherwise its global name is followed by the
        // separator, e.g. ns. for Apex names and ns/ for byte code names.
        String namespaceName = Namespace.isEmptyOrNull(namespace) ? "" : namespace.getGlobal() + separator.value;
        // A nonempty package prefix replaces the namespace prefix completely; the two are never
        // combined.
        return packageName.isEmpty() ? namespaceName : packageName;
    }

    private static String createByteCodeName(SourceFile sourceFile, TypeInfo enclosingType, String unitPrefix,
        String className, Optional<PackageDecl> packageName) {
        // A nonempty unit prefix, which only triggers pass, is allowed only on top-level types.
        assert enclosingType == null || unitPrefix.isEmpty();
        // Inner byte code names nest with a dollar sign, e.g. enclosing ns/Outer and name Inner
        // give ns/Outer$Inner.
        String prefix = enclosingType == null
            ? getPrefix(sourceFile, packageName, Separator.SLASH)
            : enclosingType.getByteCodeName() + "$";
        return unitPrefix + prefix + className;
    }

    /**
     * Holds the two prefix separators: dot for Apex names, slash for byte code names.
     */
    private enum Separator {
        SLASH("/"),
        DOT(".");

        private final String value;

        Separator(String value) {
            this.value = value;
        }
    }
}
