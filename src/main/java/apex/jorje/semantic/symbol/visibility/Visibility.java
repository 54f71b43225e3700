/*
 * Answers whether types and members can be referenced from a given type, by mapping modifier sets
 * to an AccessType and comparing namespaces, top-level types and inheritance. Type checks also
 * recurse into generic type arguments. Both type and member checks fall back to test visibility
 * for TestVisible targets in the same namespace. For property members, ModifiersFinder picks the
 * getter or setter modifiers according to a CheckType. isMemberSfdcOnlyVisible is a separate path:
 * it gates members by SfdcOnly annotations and caller trust from an AccessEvaluator, and does not
 * check ordinary visibility.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.ast.modifier.StandardAnnotationsUtil;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.common.iterable.ListUtil;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.LoadOnlyFieldInfo;
import apex.jorje.semantic.symbol.member.variable.PropertyInfo;
import apex.jorje.semantic.symbol.member.variable.StandardPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;

public class Visibility {

    /*
     Complete heirachy

     global
      + public
       + protected
        + no-modifier == private
     */

    private static int getScore(Modifiers modifiers) {
        // Ranks global 4, public 3 and protected 2; private and no modifier both score 0, and 1 is
        // never returned. The first match wins, so a set holding both global and public scores 4.
        if (modifiers.has(ModifierTypeInfos.GLOBAL)) {
            return 4;
        } else if (modifiers.has(ModifierTypeInfos.PUBLIC)) {
            return 3;
        } else if (modifiers.has(ModifierTypeInfos.PROTECTED)) {
            return 2;
        }
        return 0;
    }

    /**
     * Rules:
     * object is of [ ||
     * public ... public or global || true
     * public ... private || false
     * global ... public || global || true
     * protected ... protected
     * protected ... global
     * private ... private || true
     * ]
     */
    public static boolean isLowerForOverride(Modifiers parent, Modifiers child) {
        int parentScore = getScore(parent);
        int childScore = getScore(child);

        // Global override will be public, which will also be the score
        // we store.
        // NB: this is not totaly consistent, global override global sorta invalid
        // but the hierarchy we use is acceptable.
        parentScore = (parentScore == 4) ? 3 : parentScore;

        // True means the child is strictly less visible than the parent. Worked cases: parent
        // global (4, lowered to 3) with child public (3) gives false; parent public (3) with child
        // protected (2) gives true; parent protected (2) with child private (0) gives true.
        return parentScore > childScore;
    }

    public static List<String> calculateTypeVisibilityErrors(
            final TypeInfo referencingType,
            final Iterable<TypeInfo> typesToCheck,
            final boolean isReferencedFromTestMethod) {

        // Yields one localized type.not.visible message per invisible entry, in input order. An
        // empty list means every type is visible, and a type listed twice is reported twice.
        List<String> errors = new ArrayList<>();
        for (TypeInfo type : typesToCheck) {

            if (!isTypeVisible(referencingType, type, isReferencedFromTestMethod)) {
                errors.add(I18nSupport.getLabel("type.not.visible", new Object[]{type.getApexName()}));
            }
        }

        return errors;
    }

    public static boolean isTypeVisible(final TypeInfo referencingType, final TypeInfo targetType,
                                        final boolean isReferencedFromTestMethod) {
        // Hidden targets count as not visible here.
        return isTypeVisible(referencingType, targetType, isReferencedFromTestMethod, false);
    }

    /**
     * Like isTypeVisible, but "hidden" elements are treated as visible here,
     * since they can be the target of references.
     */
    public static boolean isReferencedTypeVisible(final TypeInfo referencingType, final TypeInfo targetType,
                                                  final boolean isReferencedFromTestMethod) {
        return isTypeVisible(referencingType, targetType, isReferencedFromTestMethod, true);
    }

    private static boolean isTypeVisible(
            final TypeInfo referencingType,
            final TypeInfo targetType,
            final boolean isReferencedFromTestMethod,
            boolean isHiddenReferenceOkay) {
        boolean isTypeAccessible;
        // Types use the non-property default, so a type with no access modifier is DEFAULT and
        // handled like private.
        AccessType accessType = AccessType.get(targetType.getModifiers(), false);

        // PROTECTED has no case here, so a protected type reaches default and throws; NOOP cannot
        // come back because the non-property default is DEFAULT.
        switch (accessType) {
            case GLOBAL:
                isTypeAccessible = true;
                break;
            case PUBLIC:
                // A public type is visible only to types in the same namespace.
                isTypeAccessible = referencingType.getNamespace().equals(targetType.getNamespace());
                break;
            case PRIVATE:
            case DEFAULT:
                // Prevents us from having to assign inner classes the same modifier as their enclosing type -
                // they're only tested against their root type for visibility.
                isTypeAccessible = TypeInfoEquivalence.isEquivalent(TypeInfoUtil.getTopLevel(referencingType),
                        TypeInfoUtil.getTopLevel(targetType));
                break;
            case HIDDEN:
                // A hidden target returns at once, skipping both the type-argument check and the
                // test-visibility check.
                return isHiddenReferenceOkay;
            default:
                throw new IllegalArgumentException("Referencing type contains unexpected modifier: "
                        + accessType.toString() + ". Type: " + targetType.getApexName());
        }

        // Check the visibility of any type arguments that are provided.
        // That is, if referencing type is x.Foo<y.Bar>, then it's visible from z
        // only if y.Bar itself is visible from z.
        boolean areTypeArgumentsAccessible = targetType.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            public Boolean _default(TypeInfo info) {
                return true;
            }

            @Override
            public Boolean visit(GenericTypeInfo info) {
                // Each argument goes through the public overload, so a hidden type argument fails
                // even when the outer call allows hidden references; nested generic arguments
                // recurse the same way.
                return ListUtil.ensureNone(info.getTypeArguments(),
                        new Predicate<TypeInfo>() {
                            @Override
                            public boolean apply(TypeInfo type) {
                                return !isTypeVisible(referencingType, type, isReferencedFromTestMethod);
                            }
                        });
            }
        });

        // Test-visible types may still be accessed from tests, even if they are otherwise not accessible.
        return (isTypeAccessible || isTypeTestVisible(referencingType, targetType, isReferencedFromTestMethod))
                && areTypeArgumentsAccessible;
    }

    public static boolean isTypeSfdcOnlyVisibleFromCurrentType(
            final SymbolResolver symbols,
            final TypeInfo targetType) {
        // Trust is judged for the resolver's current type, not for a type passed by the caller.
        // Targets without SfdcOnly are always visible.
        return !targetType.getModifiers().has(AnnotationTypeInfos.SFDC_ONLY) ||
                isApexTrusted(symbols.types().currentType(), symbols.getAccessEvaluator());
    }

    public static boolean isMemberVisible(
            final TypeInfo referencingType,
            final Member member,
            final boolean isReferencedFromTestMethod) {

        return isMemberVisible(referencingType, member, isReferencedFromTestMethod, null);
    }

    public static boolean isMemberVisible(
            final TypeInfo referencingType,
            final Member member,
            final boolean isReferencedFromTestMethod,
            CheckType checkType) {

        // For properties, the accessor chosen by checkType supplies the modifiers; methods use
        // their own.
        Modifiers targetModifiers = member.accept(
                new Visibility.MemberModifiersFinder(checkType));

        // Ordinary visibility is judged on the accessor modifiers, but the test fallback reads the
        // member's own modifiers, so TestVisible counts only when it is on the member itself.
        boolean isMemberVisible = isMemberVisibleNoTestCheck(referencingType, member.getDefiningType(),
                targetModifiers, member.getMemberType() == Member.Type.PROPERTY);
        // Fall back to test visibility.
        return isMemberVisible ||
                isMemberTestVisible(referencingType, member.getDefiningType(), member.getModifiers(), isReferencedFromTestMethod);
    }

    private static boolean isTypeTestVisible(
            final TypeInfo referencingType,
            final TypeInfo targetType,
            final boolean isReferencedFromTestMethod) {
        return isTestVisibleWorker(referencingType, targetType.getNamespace(), targetType.getModifiers(),
                isReferencedFromTestMethod);
    }

    private static boolean isMemberTestVisible(
            final TypeInfo referencingType,
            final TypeInfo memberDefiningType,
            final Modifiers memberModifiers,
            final boolean isReferencedFromTestMethod) {
        // A member's namespace is taken from its defining type.
        return isTestVisibleWorker(referencingType, memberDefiningType.getNamespace(), memberModifiers,
                isReferencedFromTestMethod);
    }

    private static boolean isTestVisibleWorker(
            final TypeInfo referencingType,
            final Namespace targetNamespace,
            final Modifiers targetObjectModifiers,
            final boolean isReferencedFromTestMethod) {
        // All three must hold: the same namespace, a TestVisible annotation on the target, and a
        // referencing type that is a test class or a reference made from a test method. Example: a
        // private member marked TestVisible in namespace a is visible to a test class in a, but
        // not to one in b.
        return (referencingType.getNamespace().equals(targetNamespace) &&
                targetObjectModifiers.has(AnnotationTypeInfos.TEST_VISIBLE) &&
                (TypeInfoUtil.isTestClass(referencingType) || isReferencedFromTestMethod));
    }

    public static boolean isMemberVisibleNoTestCheck(
            final TypeInfo referencingType,
            final TypeInfo memberDefiningType,
            final Modifiers targetModifiers) {
        // Treats the member as a non-property, so a missing access modifier means DEFAULT
        // (private-like) rather than NOOP.
        return isMemberVisibleNoTestCheck(referencingType, memberDefiningType, targetModifiers, false);
    }

    public static boolean isMemberVisibleNoTestCheck(
            final TypeInfo referencingType,
            final TypeInfo memberDefiningType,
            final Modifiers targetModifiers,
            final boolean isProperty) {

        // Properties fall back to NOOP, so an accessor with no modifier is visible nowhere; other
        // members fall back to DEFAULT and behave as private.
        AccessType accessType = AccessType.get(targetModifiers, isProperty);
        switch (accessType) {
            case GLOBAL:
                return true;
            case PUBLIC:
                return referencingType.getNamespace().equals(memberDefiningType.getNamespace());
            case PRIVATE:
            case DEFAULT:
                // Private access spans a whole top-level type: a nested class reaches private
                // members of its outer class and of sibling nested classes.
                return isRawEquivalent(TypeInfoUtil.getTopLevel(referencingType),
                        TypeInfoUtil.getTopLevel(memberDefiningType));
            case HIDDEN:
                return false;
            case PROTECTED:
                // Protected requires the same namespace and either a referencing top-level type
                // that is raw-equal to the defining type itself, or an ancestor relation between
                // the two as judged by TypeInfoUtil.isAncestor at the current version. The
                // defining type is not reduced to its top level here.
                return (referencingType.getNamespace().equals(memberDefiningType.getNamespace()) &&
                        (isRawEquivalent(TypeInfoUtil.getTopLevel(referencingType), memberDefiningType)
                                || TypeInfoUtil.isAncestor(Version.CURRENT, referencingType, memberDefiningType)));
            case NOOP:
                return false;
            default:
                return false;
        }
    }

    // if this is ever lifted from visibility, remember to deal with the
    // qualified mixed use case as well (if either are generic).
    private static boolean isRawEquivalent(final TypeInfo referencingType,
                                           final TypeInfo memberDefiningType) {
        // Compares the root types from GenericTypeInfoUtil, so two generic forms that share a root
        // type count as equal here.
        return TypeInfoEquivalence.isEquivalent(GenericTypeInfoUtil.getRootType(referencingType),
                GenericTypeInfoUtil.getRootType(memberDefiningType));
    }

    /**
     * Checks if the given target is visible based on "internal" attributes being "SfdcOnly", "AllowedTesting", etc.
     * This does _not_ check normal type visibility!
     * Ignores if referencingType has the "SfdcOnly" modifier on it.
     */
    public static boolean isMemberSfdcOnlyVisible(
            final TypeInfo referencingType,
            final TypeInfo memberDefiningType,
            final Modifiers memberModifiers,
            final JavaSfdcOnlyAnnotation methodJavaSfdcOnlyAnnotation,
            final AccessEvaluator accessEvaluator) {

        // When a Java SfdcOnly annotation is given, it alone decides. The test-only restrictions
        // can reject first, then the allowances below are tried in order, and if none matches the
        // result is false. The type-level SfdcOnly checks further down never run in this case.
        if (methodJavaSfdcOnlyAnnotation != null) {
            if (methodJavaSfdcOnlyAnnotation.isAllowOnlyInTesting()
                    && !accessEvaluator.isRunningTests()) {
                return false;
            }

            // This is checked independently of the previous restriction, so an annotation with
            // both flags needs both test states.
            if (methodJavaSfdcOnlyAnnotation.isAllowOnlyInRealTesting()
                    && !accessEvaluator.isReallyRunningTests()) {
                return false;
            }

            // Once the test-only restrictions are met, an sfdc context passes whatever allow flags
            // the annotation carries.
            if (accessEvaluator.isSfdc()) {
                return true;
            } else if (methodJavaSfdcOnlyAnnotation.isAllowTesting() && accessEvaluator.isRunningTests()) {
                return true;
                // allow "sfdcOnly" Java symbols to be referenced from __Internal code.
            } else if (methodJavaSfdcOnlyAnnotation.isAllowInternalSfdc() && accessEvaluator.hasInternalSfdc()) {
                return true;
            } else if (methodJavaSfdcOnlyAnnotation.isAllowTrustedApplications() && accessEvaluator.isTrustedApplication()) {
                return true;
            } else if (methodJavaSfdcOnlyAnnotation.isAllowInApexFiles() && accessEvaluator.isAccessibleSystemNamespace(referencingType.getNamespace())) {
                return true;
            } else if (methodJavaSfdcOnlyAnnotation.isAllowPrivate()
                        && accessEvaluator.hasPrivateApi()
                        && accessEvaluator.hasLocalizedTranslation()) {
                return true;
            }

            return false;
        }

        // If the referencing type is not trusted and the defining class is SfdcOnly, then we don't allow
        // the member to be called, unless SfdcOnly is explicitly disabled on the member.
        if (memberDefiningType.getModifiers().has(AnnotationTypeInfos.SFDC_ONLY) &&
                !isApexTrusted(referencingType, accessEvaluator)
                && !StandardAnnotationsUtil.isSfdcOnlyExplicitlyDisabled(memberModifiers)) {
            return false;
        }

        // If the referencing type is not trusted and the member is SfdcOnly, then we don't allow the member to be called.
        if (StandardAnnotationsUtil.isSfdcOnlyEnabled(memberModifiers) && !isApexTrusted(referencingType, accessEvaluator)) {
            return false;
        }

        // Reached when neither SfdcOnly gate blocks the member, or when the caller is trusted.
        return true;
    }

    static boolean isApexTrusted(final TypeInfo type, final AccessEvaluator accessEvaluator) {
        // A type is trusted through its own code unit details, or every type is trusted when the
        // evaluator reports internal sfdc access. A type with no code unit details relies on the
        // evaluator alone.
        return (type.getCodeUnitDetails() != null && type.getCodeUnitDetails().isTrusted()) ||
                accessEvaluator.hasInternalSfdc();
    }

    /**
     * Selects which modifiers decide a property check: CALLER_READ uses the getter, CALLER_WRITE
     * the setter, and NO_CHECK reports global modifiers. ModifiersFinder throws for the EXTERNAL
     * values.
     */
    public enum CheckType {
        CALLER_READ,
        CALLER_WRITE,
        EXTERNAL_READ,
        EXTERNAL_WRITE,
        checkType,
        NO_CHECK
    }

    ;

    /**
     * Modifier order decides the result: hidden wins over every other modifier, then global,
     * public, protected and private. With none of these present, properties get NOOP and
     * everything else gets DEFAULT. Example: a set holding both hidden and global maps to HIDDEN.
     */
    public enum AccessType {
        GLOBAL,
        PUBLIC,
        PROTECTED,
        PRIVATE,
        DEFAULT,
        HIDDEN,
        NOOP;

        public static final AccessType PROPERTY_DEFAULT = NOOP;

        public static final AccessType NON_PROPERTY_DEFAULT = DEFAULT;

        public static AccessType get(Modifiers modifiers, boolean isProperty) {
            return get(modifiers, isProperty ? PROPERTY_DEFAULT : NON_PROPERTY_DEFAULT);
        }

        private static AccessType get(Modifiers modifiers, AccessType defaultValue) {
            if (modifiers.has(ModifierTypeInfos.HIDDEN)) {
                return HIDDEN;
            }

            if (modifiers.has(ModifierTypeInfos.GLOBAL)) {
                return GLOBAL;
            }

            if (modifiers.has(ModifierTypeInfos.PUBLIC)) {
                return PUBLIC;
            }

            if (modifiers.has(ModifierTypeInfos.PROTECTED)) {
                return PROTECTED;
            }

            if (modifiers.has(ModifierTypeInfos.PRIVATE)) {
                return PRIVATE;
            }

            return defaultValue;
        }
    }

    ;

    /**
     * Dispatches on the member kind. Methods answer with their own modifiers, and variables are
     * handed to ModifiersFinder with the same check type and a null context.
     */
    public static class MemberModifiersFinder implements MemberVisitor<Modifiers> {
        private final CheckType checkType;

        public MemberModifiersFinder(CheckType checkType) {
            this.checkType = checkType;
        }

        @Override
        public Modifiers visit(Variable variable) {
            return variable.accept(
                    new ModifiersFinder(checkType), null);
        }

        @Override
        public Modifiers visit(MethodInfo info) {
            return info.getModifiers();
        }
    }

    ;

    public static class ModifiersFinder extends VariableVisitor.Default<Modifiers> {
        private final CheckType checkType;

        public ModifiersFinder(CheckType checkType) {
            this.checkType = checkType;
        }

        /**
         * Standard and trigger properties both come here; the switch picks getter or setter
         * modifiers by check type.
         */
        protected Modifiers visitProperty(PropertyInfo info) {
            switch (checkType) {
                case CALLER_READ:
                    return info.getProperty().getGetter().getModifiers();
                case CALLER_WRITE:
                    return info.getProperty().getSetter().getModifiers();
                case NO_CHECK:
                    // NO_CHECK makes the property count as globally accessible.
                    return ModifiersConstants.GLOBAL;
                case EXTERNAL_READ:
                case EXTERNAL_WRITE:
                default:
                    throw new UnexpectedCodePathException();
            }
        }

        @Override
        public Modifiers _default(Variable info, Context context) {
            // Ordinary fields and other variables report their own modifiers whatever the check
            // type.
            return info.getModifiers();
        }

        @Override
        public Modifiers visit(StandardPropertyInfo info, Context context) {
            return visitProperty(info);
        }

        @Override
        public Modifiers visit(TriggerPropertyInfo info, Context context) {
            return visitProperty(info);
        }


        @Override
        public Modifiers visit(LoadOnlyFieldInfo info, Context context) {
            // A load-only field is read with its own modifiers. Every other check type reports
            // private, so for those checks the field behaves as private.
            switch (checkType) {
                case CALLER_READ:
                    return info.getModifiers();
                case NO_CHECK:
                case CALLER_WRITE:
                case EXTERNAL_READ:
                case EXTERNAL_WRITE:
                default:
                    return ModifiersConstants.PRIVATE;
            }
        }
    }

    ;
}
