/*
 * Static factory for the Rule variants used to validate modifiers and annotations; each method
 * just builds one nested Rule class and adds no checks of its own. Every varargs list is copied
 * into a new Guava HashSet, so repeated entries collapse to one and argument order is not kept.
 * Wrapper factories such as elementSpecific, unitTypeSpecific, versioned, definingType and
 * enclosingType take an inner Rule, so rules can nest.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.Version;

import com.google.common.collect.Sets;

public class RuleFactory {
    /**
     * Private so the class is never instantiated; it only holds static methods.
     */
    private RuleFactory() {

    }

    /**
     * An element that has AT LEAST these modifiers. So for example,
     * a method with the "native" modifier may also have "public" and
     * "static", etc.
     */
    public static Rule requiredModifiers(ModifierOrAnnotationTypeInfo... modifiers) {
        return new Rule.RequiredModifiersRule(Sets.newHashSet(modifiers));
    }

    /**
     * An element that has none of these modifiers.
     */
    public static Rule disallowedModifiers(ModifierOrAnnotationTypeInfo... modifiers) {
        return new Rule.DisallowedModifiersRule(Sets.newHashSet(modifiers));
    }

    /**
     * Builds a RequiredAnyModifierRule over the given set; an empty argument list gives an empty
     * set rather than an error.
     */
    public static Rule requiredAnyModifier(ModifierOrAnnotationTypeInfo... modifiers) {
        return new Rule.RequiredAnyModifierRule(Sets.newHashSet(modifiers));
    }

    public static Rule redundantModifier(ModifierOrAnnotationTypeInfo... modifiers) {
        return new Rule.RedundantModifierRule(Sets.newHashSet(modifiers));
    }

    public static Rule equivalentModifier(ModifierOrAnnotationTypeInfo... modifiers) {
        return new Rule.EquivalentModifierRule(Sets.newHashSet(modifiers));
    }

    /**
     * This allows elements for this modifier/annotation.
     */
    public static Rule elementSpecific(Rule rule, Element... elements) {
        return new Rule.ElementSpecificRule(rule, Sets.newHashSet(elements));
    }

    /**
     * A rule that applies to a specific set of unit types. This points to the
     * type of the element, not the enclosing type.
     */
    public static Rule unitTypeSpecific(Rule rule, UnitType... unitTypes) {
        return new Rule.UnitTypeSpecificRule(rule, Sets.newHashSet(unitTypes));
    }

    /**
     * Wraps the rule with both version bounds exactly as given; the two bounds are not checked
     * against each other here.
     */
    public static Rule versioned(Rule rule, Version minVersion, Version maxVersion) {
        return new Rule.VersionedRule(rule, minVersion, maxVersion);
    }

    public static Rule minVersioned(Rule rule, Version minVersion) {
        // Delegates to versioned with Version.NOT_SPECIFIED as the upper bound, so the caller
        // supplies only the lower bound.
        return versioned(rule, minVersion, Version.NOT_SPECIFIED);
    }

    public static Rule minVersion(Version minVersion) {
        return new Rule.MinVersionRule(minVersion);
    }

    public static Rule definingType(Rule rule) {
        return new Rule.DefiningTypeRule(rule);
    }

    /**
     * Unlike the other wrappers here, this pairs the inner rule with a single modifier rather than
     * a set.
     */
    public static Rule definingTypeCondition(Rule rule, ModifierOrAnnotationTypeInfo modifier) {
        return new Rule.DefiningTypeConditionRule(rule, modifier);
    }

    public static Rule requiredDefiningType(UnitType... unitTypes) {
        return new Rule.RequiredDefiningTypeRule(Sets.newHashSet(unitTypes));
    }

    public static Rule allowedElements(Element... elements) {
        return new Rule.AllowedElementsRule(Sets.newHashSet(elements));
    }

    public static Rule internalVisible() {
        return new Rule.InternalVisibleRule();
    }

    public static Rule requiredTopLevel() {
        return new Rule.RequiredTopLevelRule();
    }

    public static Rule enclosingType(Rule rule) {
        return new Rule.EnclosingTypeRule(rule);
    }

    /**
     * Same shape as unitTypeSpecific, but builds an EnclosingUnitTypeSpecificRule; the unit types
     * are deduplicated into a HashSet.
     */
    public static Rule enclosingUnitTypeSpecific(Rule rule, UnitType... unitTypes) {
        return new Rule.EnclosingUnitTypeSpecificRule(rule, Sets.newHashSet(unitTypes));
    }

    public static Rule noNewProtectedMethod() {
        return new Rule.NoNewProtectedMethodRule();
    }
}
