/*
 * Defines the one-method contract for modifier checks and the stock rules that larger checks are
 * built from. Each validate gets a context, the modifier set to test and an error-context string
 * that is spliced into localized messages. Leaf rules test something and append a
 * SemanticException to context.getErrors(), and they never stop at the first problem. Wrapper
 * rules hold another Rule and call it only under a condition. Some also swap in another context,
 * another modifier set or a longer error-context label. Wrappers nest, so one message can carry
 * several layers of context text.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;

import java.util.Set;

public interface Rule {
    /**
     * modifiers is the set under test and may differ from context.getModifiers(), which most rules
     * still use as the error location; errorContext is text placed into the message.
     */
    void validate(Context context, Modifiers modifiers, String errorContext);

    class RequiredTopLevelRule implements Rule {
        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            // Skips silently when there is no defining type; otherwise it reports whenever
            // TypeInfoUtil.isTopLevel says the defining type is not top level.
            if (context.getDefiningType() != null && !TypeInfoUtil.isTopLevel(context.getDefiningType())) {
                context.getErrors().add(
                    new SemanticException(
                        context.getModifiers(),
                        I18nSupport.getLabel("must.be.top.level.type", new Object[]{errorContext, context.getElement()})
                    )
                );
            }
        }
    }

    class EnclosingTypeRule implements Rule {
        private final Rule rule;

        EnclosingTypeRule(Rule rule) {
            this.rule = rule;
        }

        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            // Only nested types have an enclosing type, so for a top-level type the wrapped rule
            // never runs.
            if (context.getDefiningType() != null && context.getDefiningType().getEnclosingType() != null) {
                // The new TypeContext for the enclosing type shares the caller's error collector,
                // so the wrapped rule's errors land in the same list.
                final Context outerContext = new TypeContext(
                    context.getDefiningType().getEnclosingType().getCodeUnitDetails(),
                    context.getErrors(),
                    context.getDefiningType().getEnclosingType()
                );
                // The wrapped rule tests the enclosing type's own modifiers, and its label names
                // both the incoming error context and the inner element.
                rule.validate(outerContext, outerContext.getModifiers(), I18nSupport.getLabel("enclosing.type.for", new Object[]{errorContext, context.getElement()}));
            }
        }
    }

    class EnclosingUnitTypeSpecificRule implements Rule {
        private final Rule rule;
        private final Set<UnitType> types;

        EnclosingUnitTypeSpecificRule(Rule rule, Set<UnitType> types) {
            this.rule = rule;
            this.types = types;
        }

        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            if (context.getDefiningType() != null &&
                context.getDefiningType().getEnclosingType() != null &&
                types.contains(context.getDefiningType().getEnclosingType().getUnitType())) {
                final Context enclosingContext = new TypeContext(
                    context.getDefiningType().getEnclosingType().getCodeUnitDetails(),
                    context.getErrors(),
                    context.getDefiningType().getEnclosingType()
                );
                // Unlike EnclosingTypeRule, the modifiers passed on are the inner element's own,
                // while the context is the enclosing type. The incoming errorContext is dropped
                // and replaced by a label listing the unit types, joined with commas.
                rule.validate(enclosingContext, context.getModifiers(), I18nSupport.getLabel("enclosing.type", new Object[]{Joiner.on(",").join(types)}));
            }
        }
    }

    class RequiredDefiningTypeRule implements Rule {
        private final Set<UnitType> types;

        RequiredDefiningTypeRule(Set<UnitType> types) {
            this.types = types;
        }

        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            // Reports when the defining type's unit type is outside the set. The error sits at the
            // location of the modifiers under test, not at the context's modifiers.
            if (context.getDefiningType() != null && !types.contains(context.getDefiningType().getUnitType())) {
                context.getErrors().add(
                    new SemanticException(
                        modifiers.getLoc(),
                        I18nSupport.getLabel("modifier.illegal.defining.type", new Object[]{errorContext, context.getDefiningType().getUnitType()})
                    )
                );
            }
        }
    }

    class RequiredModifiersRule implements Rule {
        private final Set<ModifierOrAnnotationTypeInfo> modifiers;

        RequiredModifiersRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.modifiers = modifiers;
        }

        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            // Adds one error per missing modifier, so requiring two modifiers on an element that
            // has neither adds two errors.
            for (ModifierOrAnnotationTypeInfo modifier : this.modifiers) {
                if (modifiers.none(modifier)) {
                    context.getErrors().add(
                        new SemanticException(
                            context.getModifiers(),
                            I18nSupport.getLabel("modifier.requires", new Object[]{errorContext, context.getElement(), modifier})
                        )
                    );
                }
            }
        }
    }

    class NoNewProtectedMethodRule implements Rule {
        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            // Expects a method or constructor context whose defining type is non-null, since the
            // defining type is read directly below.
            assert context.getElement() == Element.METHOD || context.getElement() == Element.CONSTRUCTOR;

            // outside virtual or abstract classes, only overrides are allowed
            if (context.getDefiningType().getModifiers().none(ModifierTypeInfos.VIRTUAL)
                && context.getDefiningType().getModifiers().none(ModifierTypeInfos.ABSTRACT)
                && !context.getModifiers().has(ModifierTypeInfos.OVERRIDE)) {
                context.getErrors().add(
                    new SemanticException(
                        context.getModifiers().getLoc(),
                        I18nSupport.getLabel("invalid.new.protected.method")
                    )
                );
            }
        }
    }

    class RedundantModifierRule implements Rule {
        private final Set<ModifierOrAnnotationTypeInfo> modifiers;

        RedundantModifierRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.modifiers = modifiers;
        }

        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            // One error per listed modifier that is present; the message is filled with the
            // element rather than errorContext.
            for (ModifierOrAnnotationTypeInfo modifier : this.modifiers) {
                if (modifiers.has(modifier)) {
                    context.getErrors().add(
                        new SemanticException(
                            context.getModifiers(),
                            I18nSupport.getLabel("modifier.is.by.default", new Object[]{context.getElement(), modifier})
                        )
                    );
                }
            }
        }
    }

    class RequiredAnyModifierRule implements Rule {
        private final Set<ModifierOrAnnotationTypeInfo> modifiers;
        private final String value;

        public RequiredAnyModifierRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            // The message text is built once here, joining the set in its iteration order with a
            // comma and a space.
            this.value = Joiner.on(", ").join(modifiers);
            this.modifiers = modifiers;
        }

        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            // Passes when the element has at least one listed modifier. The test uses
            // context.getModifiers(), so the modifiers argument is not consulted.
            if (Sets.intersection(this.modifiers, context.getModifiers().all()).isEmpty()) {
                context.getErrors().add(
                    new SemanticException(
                        context.getModifiers(),
                        I18nSupport.getLabel("modifier.requires.at.least", new Object[]{errorContext, context.getElement(), value})
                    )
                );
            }
        }
    }

    class AllowedElementsRule implements Rule {
        private final Set<Element> elements;

        AllowedElementsRule(Set<Element> elements) {
            // With assertions disabled, an empty set gets past this check, and the emptiness test
            // below then lets every element through.
            assert !elements.isEmpty() : "illegal allowed elements rule";
            this.elements = elements;
        }

        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            if (!elements.isEmpty() && !elements.contains(context.getElement())) {
                context.getErrors().add(
                    new SemanticException(
                        context.getModifiers(),
                        I18nSupport.getLabel("modifier.is.not.allowed", new Object[]{errorContext, context.getElement()})
                    )
                );
            }
        }
    }

    class DefiningTypeConditionRule implements Rule {
        private final Rule rule;
        private final ModifierOrAnnotationTypeInfo modifier;

        DefiningTypeConditionRule(Rule rule, ModifierOrAnnotationTypeInfo modifier) {
            this.rule = rule;
            this.modifier = modifier;
        }

        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            // Runs only when the defining type carries the given modifier. The wrapped rule still
            // tests the original modifiers, under a label naming the triggering modifier.
            if (context.getDefiningType() != null && context.getDefiningType().getModifiers().has(modifier)) {
                rule.validate(context, modifiers, I18nSupport.getLabel("defining.type.requires", new Object[]{modifier, errorContext}));
            }
        }
    }

    class DefiningTypeRule implements Rule {
        private final Rule rule;

        DefiningTypeRule(Rule rule) {
            this.rule = rule;
        }

        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            if (context.getDefiningType() != null) {
                // Swaps in the defining type's modifiers, so the wrapped rule judges the type
                // rather than the element. Leaf rules that use context.getModifiers() still report
                // at the element.
                rule.validate(context, context.getDefiningType().getModifiers(), I18nSupport.getLabel("modifier.illegal.defining.type.for", new Object[]{errorContext}));
            }
        }
    }

    class DisallowedModifiersRule implements Rule {
        private final Set<ModifierOrAnnotationTypeInfo> modifiers;

        DisallowedModifiersRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.modifiers = modifiers;
        }

        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            // One error per forbidden modifier present in the set under test.
            for (ModifierOrAnnotationTypeInfo modifier : this.modifiers) {
                if (modifiers.has(modifier)) {
                    context.getErrors().add(
                        new SemanticException(
                            context.getModifiers(),
                            I18nSupport.getLabel("modifier.cannot.be", new Object[]{errorContext, context.getElement(), modifier})
                        )
                    );
                }
            }
        }
    }

    class ElementSpecificRule implements Rule {
        private final Rule rule;
        private final Set<Element> elements;

        ElementSpecificRule(Rule rule, Set<Element> elements) {
            this.elements = elements;
            this.rule = rule;
        }

        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            // Filters by element kind; errorContext and modifiers pass through unchanged.
            if (elements.contains(context.getElement())) {
                rule.validate(context, modifiers, errorContext);
            }
        }
    }

    class EquivalentModifierRule implements Rule {
        private final Set<ModifierOrAnnotationTypeInfo> modifiers;

        EquivalentModifierRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.modifiers = modifiers;
        }

        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            for (ModifierOrAnnotationTypeInfo modifier : this.modifiers) {
                // Uses the same label as RedundantModifierRule but fills it with errorContext and
                // the modifier rather than the element and the modifier.
                if (modifiers.has(modifier)) {
                    context.getErrors().add(
                        new SemanticException(
                            context.getModifiers(),
                            I18nSupport.getLabel("modifier.is.by.default", new Object[]{errorContext, modifier})
                        )
                    );
                }
            }
        }
    }


    class InternalVisibleRule implements Rule {
        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            // Reports whenever context.isTrusted() is false, whatever the modifiers are.
            if (!context.isTrusted()) {
                context.getErrors().add(
                    new SemanticException(
                        context.getModifiers(),
                        I18nSupport.getLabel("modifier.is.internal", new Object[]{errorContext})
                    )
                );
            }
        }
    }

    class UnitTypeSpecificRule implements Rule {
        private final Rule rule;
        private final Set<UnitType> unitTypes;

        UnitTypeSpecificRule(Rule rule, Set<UnitType> unitTypes) {
            this.unitTypes = unitTypes;
            this.rule = rule;
        }

        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            // Runs the wrapped rule only for the listed unit types; with no defining type it is
            // skipped.
            if (context.getDefiningType() != null && unitTypes.contains(context.getDefiningType().getUnitType())) {
                rule.validate(context, modifiers, errorContext);
            }
        }
    }

    class VersionedRule implements Rule {
        private final Version minVersion;
        private final Version maxVersion;
        private final Rule rule;

        VersionedRule(Rule rule, Version minVersion, Version maxVersion) {
            this.minVersion = minVersion;
            this.maxVersion = maxVersion;
            this.rule = rule;
        }

        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            // Runs the wrapped rule only when the context's version falls in the range as
            // Version.isBetween defines it; outside that range nothing is checked.
            if (context.getVersion().isBetween(minVersion, maxVersion)) {
                rule.validate(context, modifiers, errorContext);
            }
        }
    }

    class MinVersionRule implements Rule {
        private final Version minVersion;

        MinVersionRule(Version minVersion) {
            this.minVersion = minVersion;
        }

        @Override
        public void validate(Context context, Modifiers modifiers, String errorContext) {
            Version current = context.getVersion();
            // Unlike VersionedRule, this reports rather than gates: a context older than
            // minVersion gets an error naming the element and the minimum version.
            if (!current.isGreaterThanOrEqual(minVersion)) {
                context.getErrors().add(
                    new SemanticException(
                        context.getModifiers(),
                        I18nSupport.getLabel(
                            "modifier.min.version",
                            new Object[]{
                                errorContext,
                                context.getElement(),
                                minVersion
                            }
                        )
                    )
                );
            }
        }
    }
}
