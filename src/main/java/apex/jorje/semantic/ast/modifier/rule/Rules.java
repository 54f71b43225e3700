/*
 * Holds the validation rules attached to one modifier or annotation and runs them against a
 * Context. Rules are assembled through the Builder. validate reports a duplicate modifier, then
 * runs the hard rules, then the ordinary rules, then the optional ContextRule through the
 * context's double dispatch.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

public class Rules {

    public static final Rules EMPTY = builder().build();

    private final ModifierOrAnnotationTypeInfo modifier;
    private final Set<Rule> rules;
    private final Set<Rule> hardRules;
    private final ContextRule contextRule;

    private Rules(Builder builder) {
        this.modifier = builder.modifier;
        this.rules = builder.rules;
        this.hardRules = builder.hardRules;
        this.contextRule = builder.contextRule;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void validate(Context context) {
        if (context.getModifiers().getDuplicates().contains(modifier)) {
            context.getErrors().add(new SemanticException(
                    context.getModifiers(),
                    I18nSupport.getLabel("duplicate.modifier", modifier)));
        }

        // Hard rules run in insertion order and the loop stops after the first rule once the
        // collector holds any error; since all collected errors count, the duplicate error above
        // or one reported before this call also ends the loop after the first rule.
        for (Rule rule : hardRules) {
            rule.validate(context, context.getModifiers(), modifier.toString());
            if (!context.getErrors().get().isEmpty()) {
                return;
            }
        }

        // Ordinary rules all run whatever errors exist, so one element can collect several
        // messages.
        for (Rule rule : rules) {
            rule.validate(context, context.getModifiers(), modifier.toString());
        }

        // context.accept picks the ContextRule overload that matches the context's concrete type.
        if (contextRule != null) {
            context.accept(contextRule);
        }
    }

    public static class Builder {
        private Set<Rule> rules = Collections.emptySet();
        private Set<Rule> hardRules = Collections.emptySet();
        private ContextRule contextRule;
        private ModifierOrAnnotationTypeInfo modifier;

        private Builder() {

        }

        public Rules build() {
            // Enforced only when assertions are enabled: a builder with a modifier must have an
            // AllowedElementsRule among its hard rules.
            assert modifier == null
                    || Iterables.tryFind(hardRules, new Predicate<Rule>() {
                @Override
                public boolean apply(Rule input) {
                    return input instanceof Rule.AllowedElementsRule;
                }
            }).isPresent()
                    : "illegal modifier/annotation without element specific rule";

            return new Rules(this);
        }

        public Builder setContextRule(ContextRule contextRule) {
            this.contextRule = contextRule;
            return this;
        }

        public Builder addRules(Rule... rules) {
            // Replaces rather than appends, so a second call discards the first; the LinkedHashSet
            // drops duplicates while keeping argument order, which ImmutableSet.copyOf preserves.
            this.rules = ImmutableSet.copyOf(Sets.newLinkedHashSet(Arrays.asList(rules)));
            return this;
        }

        public Builder addHardRules(Rule... rules) {
            this.hardRules = ImmutableSet.copyOf(Sets.newLinkedHashSet(Arrays.asList(rules)));
            return this;
        }

        public Builder setModifier(ModifierOrAnnotationTypeInfo modifier) {
            this.modifier = modifier;
            return this;
        }
    }
}
