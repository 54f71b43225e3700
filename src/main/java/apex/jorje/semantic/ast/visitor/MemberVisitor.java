/*
 * Builds and checks the members of user types during the symbol pass. Entering a method resolves
 * it, and entering a class or exception method holder creates its methods. On visitEnd of classes,
 * enums, interfaces, properties, fields, parameters and methods, each modifier or annotation runs
 * its rules against a context built for that node. All of these except parameters also get the
 * single-scope check, and methods get both only when user defined. A property, field or method is
 * added to the current type only when its node has collected no errors, so a member with a bad
 * modifier is not registered.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserClassMethods;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.rule.Context;
import apex.jorje.semantic.ast.modifier.rule.FieldContext;
import apex.jorje.semantic.ast.modifier.rule.MethodContext;
import apex.jorje.semantic.ast.modifier.rule.ParameterContext;
import apex.jorje.semantic.ast.modifier.rule.PropertyContext;
import apex.jorje.semantic.ast.modifier.rule.TypeContext;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

public class MemberVisitor extends AstVisitor<SymbolScope> {

    /**
     * Reports an error when the class's non-constructor methods combine test setup and seeAllData;
     * both flags accumulate over the loop, so seeAllData on one method and test setup on a later
     * one still trigger it.
     */
    private static void validateTestSetupClass(Context context, UserClass node) {
        boolean methodHasTestSetup = false;
        boolean methodHasSeeAllData = false;
        for (MethodInfo method : node.getType().methods().notConstructors()) {
            methodHasSeeAllData |= hasSeeAllData(method.getModifiers());
            if (method.getModifiers().some(AnnotationTypeInfos.TEST_SETUP)) {
                methodHasTestSetup = true;
            }

            // Returning right after the first report means neither a second method-level error nor
            // the class-level check below runs.
            if (methodHasSeeAllData && methodHasTestSetup) {
                context.getErrors().add(new SemanticException(node, I18nSupport.getLabel("test.setup.cannot.have.see.all.data")));
                // Don't need duplicate error message
                return;
            }
        }

        // Class-level seeAllData only matters when some method has test setup; e.g. a test class
        // with seeAllData true and one setup method gets this error.
        boolean classHasSeeAllData = hasSeeAllData(node.getType().getModifiers());
        if (classHasSeeAllData && methodHasTestSetup) {
            context.getErrors()
                    .add(new SemanticException(node, I18nSupport.getLabel("test.setup.cannot.have.defining.type.see.all.data")));
        }
    }

    /**
     * True only when an IS_TEST annotation is present, its seeAllData parameter has a value, and
     * that value is true; a missing value counts as false.
     */
    private static boolean hasSeeAllData(Modifiers modifiers) {
        boolean methodHasSeeAllData = false;
        if (modifiers.has(AnnotationTypeInfos.IS_TEST)) {
            AnnotationParameter isTestParam = modifiers.get(AnnotationTypeInfos.IS_TEST).getParameter("seeAllData");
            if (isTestParam.getValue() != null) {
                methodHasSeeAllData = isTestParam.getBooleanValue();
            }
        }
        return methodHasSeeAllData;
    }

    private static void validateMultipleScopes(Context context, Modifiers modifiers) {
        // only checked from V172 on
        if (Version.V172.isGreaterThan(VersionUtil.get(context.getDefiningType()))) {
            return;
        }

        // Counts only global, public and private, so protected never adds to the count; e.g.
        // global public gives 2 and is reported once against the modifiers node.
        int scopeCount = 0;
        if (modifiers.has(ModifierTypeInfos.GLOBAL)) {
            scopeCount++;
        }
        if (modifiers.has(ModifierTypeInfos.PUBLIC)) {
            scopeCount++;
        }
        if (modifiers.has(ModifierTypeInfos.PRIVATE)) {
            scopeCount++;
        }

        if (scopeCount > 1) {
            context.getErrors().add(new SemanticException(modifiers, I18nSupport.getLabel("declarations.single.scope")));
        }
    }

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        return true;
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        return true;
    }

    // at the end of class, validate modifier
    @Override
    public void visitEnd(UserClass node, SymbolScope scope) {
        // Every class-level modifier validates itself against a context holding the current code
        // unit, the node's error list and the type.
        Context context = new TypeContext(scope.getSymbols().types().currentCodeUnit(), node.getErrors(), node.getType());
        for (ModifierOrAnnotationTypeInfo modifier : node.getType().getModifiers().all()) {
            modifier.getRules().validate(context);
        }

        // Test setup rules apply only to classes, not to enums or interfaces.
        validateTestSetupClass(context, node);
        validateMultipleScopes(context, node.getType().getModifiers());
    }


    // at the end of enum, validate modifier
    @Override
    public boolean visit(UserEnum node, SymbolScope scope) {
        // nothing to do here really
        return true;
    }

    @Override
    public void visitEnd(UserEnum node, SymbolScope scope) {
        // Same steps as for classes, without the test setup check.
        TypeContext context = new TypeContext(scope.getSymbols().types().currentCodeUnit(), node.getErrors(), node.getType());
        for (ModifierOrAnnotationTypeInfo modifier : node.getType().getModifiers().all()) {
            modifier.getRules().validate(context);
        }
        validateMultipleScopes(context, node.getType().getModifiers());
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        // nothing to do here really
        return true;
    }

    @Override
    public void visitEnd(UserInterface node, SymbolScope scope) {
        TypeContext context = new TypeContext(scope.getSymbols().types().currentCodeUnit(), node.getErrors(), node.getType());
        for (ModifierOrAnnotationTypeInfo modifier : node.getType().getModifiers().all()) {
            modifier.getRules().validate(context);
        }
        validateMultipleScopes(context, node.getType().getModifiers());
    }

    /**
     * Triggers have no visitEnd here, so their modifiers are not validated by this visitor.
     */
    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        // nothing to do here really
        return true;
    }

    @Override
    public boolean visit(Property node, SymbolScope scope) {
        // nothing to do here really
        return true;
    }

    @Override
    public void visitEnd(Property node, SymbolScope scope) {
        CodeUnitDetails definingType = scope.getSymbols().types().currentCodeUnit();
        // The property must belong to the code unit being walked, since its field info is added to
        // that unit's type below.
        assert definingType == node.getFieldInfo().getDefiningType().getCodeUnitDetails();
        // validate modifier
        PropertyContext context = new PropertyContext(definingType, node.getErrors(), node.getModifiers(), node.getInfo());
        for (ModifierOrAnnotationTypeInfo modifier : node.getModifiers().all()) {
            modifier.getRules().validate(context);
        }

        validateMultipleScopes(context, node.getModifiers());

        // The rule checks above write into this same error list, so any failure from them or
        // earlier keeps the property out of the type's fields.
        if (node.getErrors().get().isEmpty()) {
            //add field info into defining type.
            definingType.getType().fields().add(node.getErrors(), node.getFieldInfo());
        }
    }

    @Override
    public boolean visit(Field node, SymbolScope scope) {
        // nothing to do here really
        return true;
    }

    @Override
    public void visitEnd(Field node, SymbolScope scope) {
        CodeUnitDetails definingType = scope.getSymbols().types().currentCodeUnit();
        assert definingType.getType() == node.getFieldInfo().getDefiningType();
        // validate modifier
        FieldContext context = new FieldContext(definingType, node.getErrors(), node.getFieldInfo());
        for (ModifierOrAnnotationTypeInfo modifier : node.getFieldInfo().getModifiers().all()) {
            modifier.getRules().validate(context);
        }

        validateMultipleScopes(context, node.getFieldInfo().getModifiers());

        // Unlike properties, HIDDEN fields are validated but never added to the type's fields.
        if (node.getErrors().get().isEmpty() && !node.getFieldInfo().getModifiers().has(ModifierTypeInfos.HIDDEN)) {
            //add field info into defining type.
            definingType.getType().fields().add(node.getErrors(), node.getFieldInfo());
        }
    }

    @Override
    public boolean visit(Parameter node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(Parameter node, SymbolScope scope) {
        // Parameters only run their modifier rules; they get no single-scope check and are not
        // registered here.
        ParameterContext context =
                new ParameterContext(scope.getSymbols().types().currentCodeUnit(), node.getErrors(), node.getVariable());
        for (ModifierOrAnnotationTypeInfo modifier : node.getModifiers().all()) {
            modifier.getRules().validate(context);
        }
    }

    @Override
    public boolean visit(Method node, SymbolScope scope) {
        // Resolving on entry fills in the method info that visitEnd later reads, including whether
        // the return type resolved.
        node.resolve(scope.getSymbols());
        return true;
    }

    @Override
    public void visitEnd(Method node, SymbolScope scope) {
        // An unresolved return type is reported at the written type reference; that error also
        // keeps the method from being registered below, since the error list is then not empty.
        if (!node.getMethodInfo().getReturnType().isResolved()) {
            assert node.getReturnTypeRef() != null :
                    "If we couldn't resolve it then it should have had a type ref. " +
                    "Internal types are the only types that should be missing typeRefs.";
            node.getErrors()
                    .add(SemanticException.create(Location.from(node.getReturnTypeRef()),
                            UnresolvedErrorCalculator.getErrors(node.getMethodInfo().getReturnType())));
        }

        // Rule and scope checks run only for user-defined methods, not generated ones.
        if (node.getMethodInfo().getGenerated().isUserDefined) {
            MethodContext context =
                    new MethodContext(scope.getSymbols().types().currentCodeUnit(), node.getErrors(), node.getMethodInfo());
            for (ModifierOrAnnotationTypeInfo modifier : node.getMethodInfo().getModifiers().all()) {
                modifier.getRules().validate(context);
            }

            validateMultipleScopes(context, node.getMethodInfo().getModifiers());
        }

        // Internal methods are never registered; other methods go in through
        // addNoDuplicatesAllowed, which is given the node's error list.
        if (node.getErrors().get().isEmpty() && !node.getMethodInfo().getGenerated().isInternal) {
            //add method info into current type.
            scope.getSymbols().types().currentType().methods()
                    .addNoDuplicatesAllowed(node.getErrors(), node.getMethodInfo());
        }
    }

    @Override
    public boolean visit(UserClassMethods node, SymbolScope scope) {
        // Methods are created when the holder node is entered, and the walk then continues into
        // its children.
        node.createMethods(scope.getSymbols());
        return true;
    }

    @Override
    public boolean visit(UserExceptionMethods node, SymbolScope scope) {
        // Exception classes get their methods the same way.
        node.createMethods(scope.getSymbols());
        return true;
    }
}
