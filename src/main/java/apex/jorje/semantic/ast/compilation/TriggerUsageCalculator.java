/*
 * Maps each trigger usage in the syntax tree, a timing (before or after) paired with an action
 * (insert, update, delete or undelete), to one compiler TriggerUsage value. Unsupported and
 * repeated usages are reported to the error collector and left out of the result, which keeps the
 * first occurrence of each value in source order. A single shared instance is reached through
 * get().
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.TriggerAction;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TriggerWhen;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.services.Location;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

/**
 * Converter between trigger usage in the AST and the compiler representation.
 *
 * @see TriggerUsage
 */
class TriggerUsageCalculator {

    private static final TriggerUsageCalculator INSTANCE = new TriggerUsageCalculator();

    private TriggerUsageCalculator() {
    }

    public static TriggerUsageCalculator get() {
        return INSTANCE;
    }

    /**
     * Walks the usages in order, choosing the enum value by the timing first and then by the
     * action.
     */
    public List<apex.jorje.semantic.compiler.TriggerUsage> resolve(final ErrorCollector errors, GroupedList<TriggerUsage> astUsages) {
        ImmutableList.Builder<apex.jorje.semantic.compiler.TriggerUsage> builder = ImmutableList.builder();
        // Values already accepted; it decides whether a later usage counts as a duplicate.
        Set<apex.jorje.semantic.compiler.TriggerUsage> duplicate = Sets.newHashSet();

        for (final TriggerUsage astUsage : astUsages.values) {
            apex.jorje.semantic.compiler.TriggerUsage usage = astUsage.when.match(new TriggerWhen.MatchBlock<apex.jorje.semantic.compiler.TriggerUsage>() {
                @Override
                public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerWhen.TriggerBefore o) {
                    return astUsage.action.match(new TriggerAction.MatchBlock<apex.jorje.semantic.compiler.TriggerUsage>() {
                        @Override
                        public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerAction.TriggerInsert whole) {
                            return apex.jorje.semantic.compiler.TriggerUsage.BEFORE_INSERT;
                        }

                        @Override
                        public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerAction.TriggerUpdate whole) {
                            return apex.jorje.semantic.compiler.TriggerUsage.BEFORE_UPDATE;
                        }

                        @Override
                        public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerAction.TriggerDelete whole) {
                            return apex.jorje.semantic.compiler.TriggerUsage.BEFORE_DELETE;
                        }

                        @Override
                        public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerAction.TriggerUndelete whole) {
                            // Before undelete yields an error and a null value; null is never
                            // added to the set, so it is skipped below rather than reported as a
                            // duplicate, and each occurrence gets its own error.
                            errors.add(new SemanticException(Location.from(astUsage), "Before undelete is not supported."));
                            return null;
                        }
                    });
                }

                @Override
                public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerWhen.TriggerAfter o) {
                    return astUsage.action.match(new TriggerAction.MatchBlock<apex.jorje.semantic.compiler.TriggerUsage>() {
                        @Override
                        public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerAction.TriggerInsert whole) {
                            return apex.jorje.semantic.compiler.TriggerUsage.AFTER_INSERT;
                        }

                        @Override
                        public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerAction.TriggerUpdate whole) {
                            return apex.jorje.semantic.compiler.TriggerUsage.AFTER_UPDATE;
                        }

                        @Override
                        public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerAction.TriggerDelete whole) {
                            return apex.jorje.semantic.compiler.TriggerUsage.AFTER_DELETE;
                        }

                        @Override
                        public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerAction.TriggerUndelete whole) {
                            // After undelete is accepted, unlike its before counterpart.
                            return apex.jorje.semantic.compiler.TriggerUsage.AFTER_UNDELETE;
                        }
                    });
                }
            });

            // For example, before insert, after update, before insert gives BEFORE_INSERT and
            // AFTER_UPDATE, plus one duplicate error at the third usage's location.
            if (duplicate.contains(usage)) {
                errors.add(new SemanticException(Location.from(astUsage), "duplicate: " + usage));
            } else if (usage != null) {
                duplicate.add(usage);
                builder.add(usage);
            }
        }

        // The result is immutable and holds each accepted value once.
        return builder.build();
    }
}
