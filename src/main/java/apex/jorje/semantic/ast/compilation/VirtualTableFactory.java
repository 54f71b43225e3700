/*
 * Builds the virtual method table of a type by seeding it from its super type's table, or from
 * Object's methods when there is no super type, then adds the type's own instance and static
 * methods. Each local instance method that matches an inherited signature is checked for override
 * rules. Override errors are put into errorsMap under the type instead of being thrown, while
 * errors from adding methods are gathered in an ErrorCollector and merged at the end. create
 * recurses up the super chain for super types with code-unit details, and a table already resolved
 * is returned at once, so each table is built once.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Multimap;

/**
 * Builds the virtual method table of a type and reports override errors.
 */
public class VirtualTableFactory {
    /**
     * Requires code-unit details on the type (asserted); the table is filled in place and marked
     * resolved at the end.
     */
    public static void create(Multimap<TypeInfo, CompilationException> errorsMap, TypeInfo type, SymbolResolver symbols) {
        assert type.getCodeUnitDetails() != null;

        final MethodTable virtualTable = type.getCodeUnitDetails().virtualMethods();
        // Guards against rebuilding a table, which would seed and add methods a second time.
        if (virtualTable.isResolved()) {
            return;
        }

        if (type.parents().superType() != null) {
            final TypeInfo superType = type.parents().superType();
            MethodTable methods;
            // Only super types with code-unit details have a virtual table of their own; for the
            // others their plain method table is used as the seed.
            if (superType.getCodeUnitDetails() != null) {
                if (!superType.getCodeUnitDetails()
                        .virtualMethods()
                        .isResolved()) {
                    // Recursion makes the super type's table complete before it is copied into
                    // this one.
                    create(errorsMap, superType, symbols);
                }

                methods = superType.getCodeUnitDetails()
                        .virtualMethods();
            } else {
                methods = superType.methods();
            }

            virtualTable.seed(methods);
        } else {
            // Without a super type, seed the table from Object's methods.
            virtualTable.seed(TypeInfos.OBJECT.methods());
        }

        // Below this point, we _could_ encounter an error.
        ErrorCollector errors = ErrorCollector.create();

        // Clone from the super type is removed.
        if (type.parents().superType() != null) {
            virtualTable.remove(SignatureFactory.create("clone", type.parents().superType()));
        }

        for (MethodInfo method : type.methods().locals()) {
            // The parent is looked up before Object's equals and hashCode are removed, so a local
            // equals still finds Object's equals as its parent and goes through the checks below.
            final MethodInfo parent = virtualTable.get(method.getSignature());

            removeObjectEqualsIfNecessary(virtualTable, method);
            removeObjectHashCodeIfNecessary(virtualTable, method);

            // A SPECIAL parent skips every override check, and the method is added to the table
            // directly.
            if (parent != null && !isSpecial(parent)) {
                // The first two checks only set this flag and let checking go on; for example, a
                // method hiding a non-virtual parent without the override modifier gets both
                // errors and is still checked for visibility.
                boolean hasErrors = false;
                // Only virtual or abstract methods can be overridden.
                if (!parent.getModifiers()
                        .has(ModifierTypeInfos.VIRTUAL) &&
                        !parent.getModifiers()
                                .has(ModifierTypeInfos.ABSTRACT)) {
                    errorsMap.put(type,
                            new SemanticException(method.getLoc(), I18nSupport.getLabel("non.virtual.methods.cannot.override", method.getSignature()
                                    .getApexValue())));
                    hasErrors = true;
                }

                // If a parent has a method with the same signature, override must be specified,
                // except for equals/hashCode defined on Object or the internal apex object.
                final boolean requiresOverride = overrideIsRequired(parent);
                if (!method.getModifiers()
                        .has(ModifierTypeInfos.OVERRIDE) &&
                        requiresOverride) {
                    errorsMap.put(type,
                            new SemanticException(method.getLoc(), I18nSupport.getLabel("methods.must.override", method.getSignature())));
                    hasErrors = true;
                }

                // You cannot override a method that is not visible from another namespace.
                if (!Visibility.isMemberVisibleNoTestCheck(method.getDefiningType(),
                        parent.getDefiningType(),
                        parent.getModifiers())) {
                    errorsMap.put(type,
                            new SemanticException(method.getLoc(),
                                    I18nSupport.getLabel("cannot.override.other.namespace", method.getIdentifier().value)));
                    // The method is left out of the table, so the parent's entry stays in place.
                    continue;
                }

                // You cannot reduce the visibility of the override.
                if (Visibility.isLowerForOverride(parent.getModifiers(), method.getModifiers())) {
                    errorsMap.put(type,
                            new SemanticException(method.getLoc(),
                                    I18nSupport.getLabel("cannot.reduce.method.visibility.override", method.getSignature()
                                            .getApexValue())));
                    // Same as above: the lower-visibility override is not added, and the parent
                    // entry is kept.
                    continue;
                }

                if (hasErrors) {
                    // Don't venture further.
                    continue;
                }

                // If it reaches this point, the method is an override. We copy the canonical name
                method.setCanonicalName(parent.getCanonicalName());
            } else if (method.getModifiers()
                    .has(ModifierTypeInfos.OVERRIDE)) {
                // You can't override something that doesn't exist.
                errorsMap.put(type,
                        new SemanticException(method.getLoc(), I18nSupport.getLabel("method.does.not.override", method.getSignature())));
                // A method marked override with no parent, or whose parent is SPECIAL, never
                // reaches the table; a non-override method with no parent falls through and is
                // added.
                continue;
            }

            // Duplicates are allowed here; problems found while adding go to the local collector
            // rather than to errorsMap directly.
            virtualTable.addDuplicatesAllowed(errors, symbols, method);
        }
        // Statics are added after all locals and skip every override check.
        for (MethodInfo method : type.methods().statics()) {
            // Add static unconditionally to this table.
            virtualTable.addDuplicatesAllowed(errors, symbols, method);
        }

        errorsMap.putAll(type, errors.get());
        // Marks the table resolved even when errors were recorded, so later calls return early.
        virtualTable.resolve();
    }

    private static boolean isSpecial(MethodInfo parent) {
        // We don't validate against these methods.
        return parent.getInvocationType() == InvocationType.SPECIAL;
    }

    private static void removeObjectEqualsIfNecessary(MethodTable methodTable, MethodInfo method) {
        // Applies only to a one-parameter method named equals (case-insensitive), and removes the
        // entry only when the table's equals is still the one defined on Object rather than on a
        // super class.
        if (method != null && method.getName().equalsIgnoreCase("equals") && method.getParameterTypes().size() == 1) {
            // Drop Object's equals once the type declares its own.
            final MethodInfo equalsMethod = methodTable
                    .get(ObjectMethods.EQUALS_METHOD.get().getSignature());
            if (
                    equalsMethod != null &&
                            TypeInfoEquivalence.isEquivalent(equalsMethod.getDefiningType(), TypeInfos.OBJECT)) {
                methodTable.remove(equalsMethod.getSignature());
            }
        }
    }

    private static void removeObjectHashCodeIfNecessary(MethodTable methodTable, MethodInfo method) {
        // Applies only to a parameterless hashCode (case-insensitive) whose return type is not
        // Integer; for example, Integer hashCode() leaves Object's entry in the table, while a
        // hashCode returning String removes it.
        if (
                method != null &&
                        method.getName().equalsIgnoreCase("hashCode") &&
                        !method.getReturnType().equals(TypeInfos.INTEGER) &&
                        method.getParameterTypes().isEmpty()
        ) {
            // Drop Object's hashCode from the table.
            final MethodInfo hashCodeMethod = methodTable.get(ObjectMethods.HASH_CODE_METHOD.get().getSignature());
            if (
                    hashCodeMethod != null &&
                            TypeInfoEquivalence.isEquivalent(hashCodeMethod.getDefiningType(), TypeInfos.OBJECT)) {
                methodTable.remove(hashCodeMethod.getSignature());
            }
        }
    }

    /**
     * Names are compared ignoring case; every other parent, including equals or hashCode declared
     * on a user super class, requires the override modifier.
     */
    private static boolean overrideIsRequired(MethodInfo original) {
        return !
                ((TypeInfoEquivalence.isEquivalent(original.getDefiningType(), InternalTypeInfos.APEX_OBJECT) ||
                        TypeInfoEquivalence.isEquivalent(original.getDefiningType(), TypeInfos.OBJECT)) &&
                        ("equals".equalsIgnoreCase(original.getName()) || "hashCode".equalsIgnoreCase(original.getName()))
                );
    }

}
