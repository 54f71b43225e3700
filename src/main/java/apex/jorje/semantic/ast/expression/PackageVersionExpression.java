/*
 * Checks and compiles a reference to a package version, written either as major.minor numbers or
 * as a request version. validate reads the namespace of the type being compiled into a field and
 * rejects an empty one. It then checks the version form and gives the node the internal
 * package-version type. emit reads the namespace field for the numeric form, so validate must run
 * first.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.VersionRef;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

public class PackageVersionExpression extends Expression {

    private final Loc loc;
    private final VersionRef version;

    /**
     * Set by validate from the current type and read by emit when it pushes the namespace name.
     */
    private Namespace namespace;

    public PackageVersionExpression(Expr.PackageVersionExpr dotExpr) {
        this.loc = dotExpr.loc;
        this.version = dotExpr.version;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // No child nodes to traverse
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(final SymbolResolver resolver, final ValidationScope scope) {
        namespace = resolver.types().currentType().getNamespace();
        // An empty or null namespace is reported and validate returns here, leaving the node
        // without a type.
        if (Namespace.isEmptyOrNull(namespace)) {
            scope.markInvalid(this, I18nSupport.getLabel("package.version.requires.namespace"));
            return;
        }

        version._switch(new VersionRef.SwitchBlock() {
            @Override
            public void _case(final VersionRef.StructuredVersion version) {
                // The access evaluator decides whether the version is valid for the current
                // namespace. For major 2 and minor 1, a failure is reported with the text 2.1.
                if (!resolver.getAccessEvaluator()
                        .isValidPackageVersion(
                                resolver.types().currentType().getNamespace(),
                                new StructuredVersion(version.major, version.minor))) {
                    scope.markInvalid(PackageVersionExpression.this,
                            I18nSupport.getLabel("package.version.invalid",
                                    version.major + "." + version.minor));
                }
            }

            @Override
            public void _case(final VersionRef.RequestVersion version) {
                // Only the word Request is accepted here, in any letter case, so request and
                // REQUEST both pass; any other word is reported as an unexpected token.
                if (!"Request".equalsIgnoreCase(version.request.value)) {
                    scope.markInvalid(PackageVersionExpression.this,
                            I18nSupport.getLabel("unexpected.token", version.request.value));
                }
            }
        });

        // Reached even after a version error above, so the node still gets the package-version
        // type.
        final TypeInfo packageVersionType = resolver.lookupTypeInfo(InternalTypeInfos.PACKAGE_VERSION);
        assert packageVersionType != null : "Version was not provided";
        setType(packageVersionType);
    }

    @Override
    public void emit(final Emitter emitter) {
        version._switch(new VersionRef.SwitchBlock() {
            @Override
            public void _case(final VersionRef.StructuredVersion version) {
                // Pushes the namespace name and the version text, e.g. 2.1, as the arguments of
                // the getApexVersion call; the request form below pushes no arguments.
                emitter.push(loc, namespace.toString());
                emitter.push(loc, version.major + "." + version.minor);
                emitter.emit(loc, SystemMethods.getApexVersion());
            }

            @Override
            public void _case(final VersionRef.RequestVersion version) {
                emitter.emit(loc, SystemMethods.requestVersionByteCode());
            }
        });

    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public VersionRef getVersion() {
        return version;
    }
}
