/*
 * Runs an extra verification pass that marks source locations invalid through AdditionalPassScope.
 * Two checks always run: any package version expression is rejected, and so is a call whose dotted
 * name is Schema.describeDataCategoryGroups or Schema.describeDataCategoryGroupStructures. For an
 * unmanaged package with a non-empty namespace, it also rejects identifiers written with the
 * package's own namespace, as a whole path segment or as a namespace__ prefix. Those names are
 * checked in superclasses, trigger targets, calls, new expressions, field, variable and parameter
 * types, and method return types. Type references are walked recursively through type arguments
 * and array element types.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.PackageVersionExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.statement.FieldDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

@SfdcCalled
public class PackageValidatorAdditionalCompilationVerificationVisitor extends AstVisitor<AdditionalPassScope> {

    /**
     * Lowercased once here; matches compare against it ignoring case or after lowercasing the
     * identifier.
     */
    private final String namespaceNameLower;
    /**
     * Fixed at construction; every namespace check below is skipped when false.
     */
    private final boolean doUnmanagedPackageChecks;

    /**
     * Create a visitor to validate package semantic constraints.
     *
     * Checks for explicit references to the package namespace are only done for unmanaged
     * packages with a non-empty namespace.
     */
    public PackageValidatorAdditionalCompilationVerificationVisitor(Namespace namespace, boolean isManaged) {
        this.namespaceNameLower = namespace.getNameLower();
        // E.g. a managed package, or an unmanaged one with an empty namespace, gives false.
        this.doUnmanagedPackageChecks = !isManaged && !Namespace.isEmptyOrNull(namespace);
    }

    @Override
    protected boolean defaultVisit() {
        return true;
    }


    @Override
    public void visitEnd(UserClass node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            TypeRef parentTypeRef = node.getParentTypeRef();
            // A class with no superclass has no parent type reference to check.
            if (parentTypeRef != null) {
                checkName(scope, node.getParentTypeRef());
            }
        }
    }

    @Override
    public void visitEnd(UserTrigger node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getTargetName());
        }
    }

    @Override
    public void visitEnd(MethodCallExpression node, AdditionalPassScope scope) {
        // Runs whatever the package kind.
        checkDescribeDataCategoryReferences(scope, node);
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getReferenceExpression());
            // The method name is checked on its own because the receiver path leaves it out; in
            // ns__Util.ns__run() both identifiers are flagged.
            checkName(scope, node.getNameUsed());
        }
    }

    @Override
    public void visitEnd(NewObjectExpression node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getTypeRef());
        }
    }

    @Override
    public void visitEnd(PackageVersionExpression node, AdditionalPassScope scope) {
        // Every package version expression is rejected, managed or not.
        scope.markInvalid(node.getLoc(), I18nSupport.getLabel("package.version.forbidden"));
    }

    @Override
    public void visitEnd(FieldDeclaration node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getTypeNameUsed());
        }
    }

    @Override
    public void visitEnd(VariableDeclaration node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getTypeNameUsed());
        }
    }

    @Override
    public void visitEnd(Parameter node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getTypeRef());
        }
    }

    @Override
    public void visitEnd(Method node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getReturnTypeRef());
        }
    }

    private void checkName(final AdditionalPassScope scope, TypeRef typeRef) {
        // What the compiler generates, such as a constructor's void return, has no type written in
        // the source.
        if (typeRef == null) {
            return;
        }
        // For a class reference its name identifiers are checked, then each type argument
        // recursively, so List<ns__Thing__c> flags the argument; for an array the element type is
        // checked.
        typeRef._switch(new TypeRef.SwitchBlock() {
            public void _case(TypeRef.ClassTypeRef ref) {
                checkName(scope, ref.className);
                ref.typeArguments._switch(new Optional.SwitchBlock<List<TypeRef>>() {
                    public void _case(Optional.Some<List<TypeRef>> value) {
                        for (TypeRef typeRef : value.value){
                            checkName(scope, typeRef);
                        }
                    }

                    public void _case(Optional.None<List<TypeRef>> value) { }
                });
            }

            public void _case(TypeRef.ArrayTypeRef ref) {
                checkName(scope, ref.heldType);
            }
        });
    }

    private void checkName(AdditionalPassScope scope, ReferenceExpression expression) {
        checkName(scope, expression.getJadtIdentifiers());
    }

    private void checkName(AdditionalPassScope scope, List<Identifier> identifiers) {
        for (Identifier identifier : identifiers) {
            // A path segment equal to the namespace, like ns in ns.Util.run(), is flagged; the
            // same identifier is then prefix-checked too.
            if (identifier.value.equalsIgnoreCase(namespaceNameLower)) {
                scope.markInvalid(identifier.loc, I18nSupport.getLabel("explicit.unmanaged"));
            }
            checkName(scope, identifier);
        }
    }

    private void checkName(AdditionalPassScope scope, Identifier identifier) {
        // Lowercasing here makes the prefix checks below ignore case.
        String name = identifier.value.toLowerCase();
        if (name.startsWith(Namespace.CUSTOM_METADATA.getGlobal().toLowerCase())) {
            // strip the custom metadata global prefix before checking for the namespace prefix
            name = name.substring(Namespace.CUSTOM_METADATA.getGlobal().length());
        }
        // E.g. with namespace ns, NS__Thing__c lowercases to ns__thing__c and is flagged, while ns
        // alone or nsx__y is not.
        if (name.startsWith(namespaceNameLower + "__")) {
            scope.markInvalid(identifier.loc, I18nSupport.getLabel("explicit.unmanaged"));
        }
    }

    private void checkDescribeDataCategoryReferences(AdditionalPassScope scope, MethodCallExpression node) {
        ReferenceExpression expression = node.getReferenceExpression();
        // The receiver path holds every name but the method's, so the method name is added back.
        final String fullName = PrinterUtil.get()
                .getFactory()
                .dottedIdentifier()
                .print(Iterables.concat(expression.getJadtIdentifiers(), ImmutableList.of(node.getNameUsed())),
                        new PrintContext());

        // Only these dotted forms match, compared ignoring case; the error is placed at the
        // receiver expression.
        if (fullName.equalsIgnoreCase("Schema.describeDataCategoryGroups") ||
        fullName.equalsIgnoreCase("Schema.describeDataCategoryGroupStructures")) {
            scope.markInvalid(expression.getLoc(), I18nSupport.getLabel("export.data.category"));
        }
    }
}
