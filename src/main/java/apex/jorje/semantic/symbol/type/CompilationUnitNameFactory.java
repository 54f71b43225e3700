/*
 * Derives a compilation unit's names from its syntax tree, its source file's namespace, any
 * enclosing type and any package declaration. The entry point matches on the unit kind and, except
 * for anonymous blocks, passes the declared name to a shared step that builds one dotted Apex name
 * and two slash-separated JVM-style names. Every prefix comes from getPrefix, which joins
 * namespace and package and throws a CompilationException for inconsistent combinations.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.PackageDecl;
import apex.jorje.parser.impl.Location;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.CompilationException;
import apex.jorje.services.printers.ast.PackageMatchBlock;

public class CompilationUnitNameFactory {
    /**
     * Inserted only into a trigger's bytecode name, after the prefix, e.g. namespace ns and
     * trigger T give bytecode name ns/__sfdc_trigger/T while the class name stays ns/T.
     */
    private static final String TRIGGER_PREFIX = "__sfdc_trigger/";
    private static final PackageMatchBlock DOT_PACKAGE_MATCH_BLOCK = new PackageMatchBlock(".");
    private static final PackageMatchBlock SLASH_PACKAGE_MATCH_BLOCK = new PackageMatchBlock("/");
    static final String ANONYMOUS_BLOCK_NAME = "anon";

    /**
     * The assertions run only when assertions are enabled; they require an enclosing type to be a
     * user-defined unit from the same namespace as the source file.
     */
    static CompilationUnitName create(
            final SourceFile sourceFile,
            final TypeInfo outerType,
            CompilationUnit typeRef
    ) {
        if (outerType != null) {
            assert outerType instanceof CompilationUnitTypeInfo : "outer type should be a user defined type";
            assert sourceFile.getNamespace().equals(((CompilationUnitTypeInfo)outerType).getSourceFile().getNamespace()) : "namespace mismatch";
        }
        return typeRef.match(new CompilationUnit.MatchBlock<CompilationUnitName>() {
            @Override
            public CompilationUnitName _case(CompilationUnit.ClassDeclUnit x) {
                return create(sourceFile, outerType, x.body.name.value, "", x.packageName);
            }

            @Override
            public CompilationUnitName _case(CompilationUnit.InterfaceDeclUnit x) {
                return create(sourceFile, outerType, x.body.name.value, "", x.packageName);
            }

            @Override
            public CompilationUnitName _case(CompilationUnit.TriggerDeclUnit x) {
                assert outerType == null : "triggers cannot be an inner type";
                return create(sourceFile, outerType, x.name.value, TRIGGER_PREFIX, x.packageName);
            }

            @Override
            public CompilationUnitName _case(CompilationUnit.AnonymousBlockUnit ab) {
                // Anonymous blocks get the fixed name in all four fields, ignoring namespace and
                // package, so getPrefix never runs and cannot throw for them.
                assert outerType == null : "anonymous cannot be an inner type";
                return CompilationUnitName.builder()
                        .setApexName(ANONYMOUS_BLOCK_NAME)
                        .setClassName(ANONYMOUS_BLOCK_NAME)
                        .setByteCodeName(ANONYMOUS_BLOCK_NAME)
                        .setSimpleName(ANONYMOUS_BLOCK_NAME)
                        .build();
            }

            @Override
            public CompilationUnitName _case(CompilationUnit.EnumDeclUnit x) {
                return create(sourceFile, outerType, x.body.name.value, "", x.packageName);
            }
        });
    }

    private static CompilationUnitName create(
            SourceFile sourceFile,
            TypeInfo outerType,
            String name,
            String unitPrefix,
            Optional<PackageDecl> packageName
    ) {
        // The Apex name is computed first, so a bad package is reported from the dot-separated
        // pass; getPrefix repeats the same checks three times per unit.
        String apexName = createApexName(sourceFile, outerType, name, packageName);
        String className = createClassName(sourceFile, outerType, name, packageName);
        String byteCodeName = createByteCodeName(sourceFile, outerType, unitPrefix, name, packageName);
        return CompilationUnitName.builder()
                .setApexName(apexName)
                .setClassName(className)
                .setByteCodeName(byteCodeName)
                .setSimpleName(name)
                .build();
    }

    private static String createApexName(
            SourceFile sourceFile,
            TypeInfo outerType,
            String className,
            Optional<PackageDecl> packageName
    ) {
        String prefix = getPrefix(sourceFile, packageName, DOT_PACKAGE_MATCH_BLOCK);
        // Only the outer type's simple name is used, e.g. namespace ns, outer Outer and inner
        // Inner give ns.Outer.Inner.
        String outerClassName = outerType == null ? "" : outerType.getSimpleName() + ".";
        return prefix + outerClassName + className;
    }

    private static String getPrefix(
            SourceFile sourceFile,
            Optional<PackageDecl> packageDecl,
            PackageMatchBlock matchBlock
    ) {
        String packageName = packageDecl.match(matchBlock);

        Namespace namespace = sourceFile.getNamespace();
        // The separator is appended here, so a namespace ns yields ns. with the dot block and ns/
        // with the slash block.
        String namespaceName = Namespace.isEmptyOrNull(namespace) ? "" : namespace.getGlobal() + matchBlock.getSeparator();
        // With no package the namespace prefix is used alone; a package is rejected when there is
        // no namespace or when it does not begin with the namespace plus separator, and an
        // accepted package replaces the namespace prefix instead of being appended to it.
        if (packageName.isEmpty()) {
            return namespaceName;
        } else if (namespaceName.isEmpty()) {
            throw new CompilationException(Location.from(packageDecl), "The packages are only allowed when using an org with a namespace.");
        } else if (packageName.startsWith(namespaceName)) {
            return packageName;
        } else {
            throw new CompilationException(Location.from(packageDecl), "The package: " + packageName + " must start with the namespace: " + namespaceName);
        }
    }

    private static String createByteCodeName(
            SourceFile sourceFile,
            TypeInfo outerType,
            String unitPrefix,
            String className,
            Optional<PackageDecl> packageName
    ) {
        String packageNamespacePrefix = getPrefix(sourceFile, packageName, SLASH_PACKAGE_MATCH_BLOCK);
        // Outer and inner names are joined with $, e.g. ns/Outer$Inner.
        String outerClassName = outerType == null ? "" : outerType.getSimpleName() + "$";
        return packageNamespacePrefix + outerClassName + unitPrefix + className;
    }

    private static String createClassName(
            SourceFile sourceFile,
            TypeInfo outerType,
            String className,
            Optional<PackageDecl> packageName
    ) {
        String packageNamespacePrefix = getPrefix(sourceFile, packageName, SLASH_PACKAGE_MATCH_BLOCK);
        String outerClassName = outerType == null ? "" : outerType.getSimpleName() + "$";
        return packageNamespacePrefix + outerClassName + className;
    }
}
