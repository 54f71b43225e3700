/*
 * Works out the super type and interfaces of one code unit, records each problem in an error
 * multimap shared with the caller, and writes the result into the type's parent table only when no
 * error was recorded for that type. resolve picks the declared or implied parents for each kind of
 * compilation unit and swaps Object and Exception for internal base types. It then calls
 * resolveParent on every parent, which recursively resolves that parent's own declaration first. A
 * set of types still in progress catches loops in the parent chain: re-entering one raises
 * hasCycle, and the caller that recursed records a circular definition.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

/**
 * Resolves all the super types of a type and stores them in a set
 */
class ParentTableCalculator {
    /**
     * Interface set returned in place of the real one when an interface reference is an array,
     * fails to resolve or is not an interface; the matching error is recorded at the same time.
     */
    private static final Set<TypeInfo> UNRESOLVED_INTERFACES =
            ImmutableSet.<TypeInfo>of(UnresolvedTypeInfoFactory.get());

    /**
     * Every trigger gets exactly the internal trigger type as its only interface.
     */
    private static final Set<TypeInfo> TRIGGER_INTERFACES =
            ImmutableSet.<TypeInfo>of(InternalTypeInfos.TRIGGER);

    /**
     * Types a class may never name in an extends clause; the set holds equivalence wrappers, so
     * membership follows TypeInfo equivalence rather than object identity.
     */
    private static final Set<Equivalence.Wrapper<? extends TypeInfo>> ILLEGAL_EXPLICIT_EXTEND_TYPES =
            ImmutableSet.of(
                    InternalTypeInfos.APEX_OBJECT.getEquivalenceWrapper(),
                    TypeInfos.OBJECT.getEquivalenceWrapper(),
                    InternalTypeInfos.ENUM.getEquivalenceWrapper());

    /**
     * Types that only trusted code units may extend explicitly; see isIllegalExplicitExtendType.
     */
    private static final Set<Equivalence.Wrapper<? extends TypeInfo>> TRUSTED_ONLY_EXPLICIT_EXTEND_TYPES =
            ImmutableSet.of(InternalTypeInfos.APEX_EXCEPTION.getEquivalenceWrapper());


    /**
     * Shared with the caller; once a type has any entry here, resolve skips it and its parent
     * table is never filled.
     */
    private final Multimap<TypeInfo, CompilationException> errors;
    private final SymbolResolver symbols;
    /**
     * Types whose resolve call is still running on the current recursion path; each is removed
     * again once its parents have been processed.
     */
    private final Set<CodeUnitDetails> visitedTypes;
    /**
     * Raised by resolve when it re-enters a type already in visitedTypes, and read by
     * resolveParent right after its recursive call.
     */
    private boolean hasCycle;

    ParentTableCalculator(
            final Multimap<TypeInfo, CompilationException> errors,
            final SymbolResolver symbols) {
        this.errors = errors;
        this.symbols = symbols;
        this.visitedTypes = Sets.newHashSet();
        this.hasCycle = false;
    }

    /**
     * Returns true if the supplied typeRef is an array.
     */
    private boolean isArrayRef(final TypeRef typeRef) {
        // Array refs are rejected wherever a super type or interface is expected, so callers check
        // this before any lookup.
        return typeRef.match(new TypeRef.MatchBlock<Boolean>() {
            @Override
            public Boolean _case(final TypeRef.ClassTypeRef classType) {
                return false;
            }

            @Override
            public Boolean _case(final TypeRef.ArrayTypeRef array) {
                return true;
            }
        });
    }

    /**
     * True only for a class declaration that has an extends clause, so a class that defaults to
     * Object is not taken for an explicit extension of a forbidden base.
     */
    private boolean isExplicitExtend(final CodeUnitDetails type) {
        return type.getCompilationUnit().match(new CompilationUnit.MatchBlockWithDefault<Boolean>() {

            @Override
            public Boolean _case(CompilationUnit.ClassDeclUnit decl) {
                return decl.body.superClass.match(new Optional.MatchBlock<TypeRef, Boolean>() {

                    @Override
                    public Boolean _case(Optional.Some<TypeRef> some) {
                        return true;
                    }

                    @Override
                    public Boolean _case(Optional.None<TypeRef> none) {
                        return false;
                    }

                });
            }

            @Override
            public Boolean _case(CompilationUnit.InterfaceDeclUnit decl) {
                return false;
            }

            @Override
            protected Boolean _default(CompilationUnit unit) {
                return false;
            }

        });
    }

    /**
     * A super type equivalent to the internal exception base is rejected only for untrusted
     * sources, while Object, the internal object base and the internal enum base are rejected from
     * any source.
     */
    private boolean isIllegalExplicitExtendType(TypeInfo superType, boolean isTrustedSource) {
        return ILLEGAL_EXPLICIT_EXTEND_TYPES.contains(superType.getEquivalenceWrapper()) ||
                (!isTrustedSource && TRUSTED_ONLY_EXPLICIT_EXTEND_TYPES.contains(superType.getEquivalenceWrapper()));
    }


    /**
     * Resolves all the parent types of the given type, including
     * its super type and all its interfaces. Problems found on the way
     * are added to the errors map.
     *
     * @param type The CodeUnitDetails that parents will be resolved for.
     */
    public void resolve(CodeUnitDetails type) {

        // A null details object ends the walk with no error recorded.
        if (type == null) {
            return;
        }

        // A type met again while its own parents are still being resolved means the parent chain
        // loops back, so the flag is raised and the caller that recursed reports the cycle.
        if (visitedTypes.contains(type)) {
            hasCycle = true;
            return;
        }

        // Skipping types that are already resolved or already have errors means each type is
        // worked on at most once and a failed type is not reported twice.
        if (type.getType().parents().isResolved() || errors.containsKey(type.getType())) {
            // nothing to do here
            return;
        }
        // Marked as in progress before any recursion, so a parent chain that leads back to this
        // type sets hasCycle.
        visitedTypes.add(type);

        // The declared super type for each unit kind: triggers, anonymous blocks and interfaces
        // get Object, and enums get the internal enum base. Classes use their extends clause or
        // Object, and an invalid declaration throws.
        final TypeInfo superType = type.getCompilationUnit().match(new CompilationUnit.MatchBlock<TypeInfo>() {
            @Override
            public TypeInfo _case(final CompilationUnit.TriggerDeclUnit unit) {
                return TypeInfos.OBJECT;
            }

            @Override
            public TypeInfo _case(final CompilationUnit.AnonymousBlockUnit unit) {
                return TypeInfos.OBJECT;
            }

            @Override
            public TypeInfo _case(final CompilationUnit.EnumDeclUnit unit) {
                return InternalTypeInfos.ENUM;
            }

            @Override
            public TypeInfo _case(final CompilationUnit.InterfaceDeclUnit unit) {
                return TypeInfos.OBJECT;
            }

            @Override
            public TypeInfo _case(final CompilationUnit.ClassDeclUnit unit) {
                return unit.body.superClass.match(new Optional.MatchBlock<TypeRef, TypeInfo>() {
                    @Override
                    public TypeInfo _case(final Optional.Some<TypeRef> superTypeRef) {
                        // Each rejected extends clause records its error and yields the unresolved
                        // placeholder, so the class's parents can still be checked further down.
                        if (ParentTableCalculator.this.isArrayRef(superTypeRef.value)) {
                            errors.put(type.getType(),
                                       new SemanticException(Location.from(superTypeRef.value),
                                                             I18nSupport.getLabel("array.ref.not.allowed",
                                                                                  PrinterUtil.print(superTypeRef.value))));
                            return UnresolvedTypeInfoFactory.get();
                        }

                        final TypeInfo superType = symbols.lookupTypeInfo(superTypeRef.value);

                        // The errors explaining the failed lookup are attached to this type at the
                        // location of the extends reference.
                        if (!superType.isResolved()) {
                            errors.putAll(type.getType(),
                                          SemanticException.create(Location.from(superTypeRef.value),
                                                                   UnresolvedErrorCalculator.getErrors(superType)));
                            return UnresolvedTypeInfoFactory.get();
                        }

                        // Only a class may be extended; naming an interface or enum here is
                        // reported as an invalid class.
                        if (superType.getUnitType() != UnitType.CLASS) {
                            errors.put(type.getType(),
                                       new SemanticException(Location.from(superTypeRef.value),
                                                             I18nSupport.getLabel("invalid.class",
                                                                                  PrinterUtil.print(superTypeRef.value))));
                            return UnresolvedTypeInfoFactory.get();
                        }

                        return superType;
                    }

                    @Override
                    public TypeInfo _case(final Optional.None<TypeRef> superTypeRef) {
                        // A class with no extends clause whose name TypeNameUtil treats as an
                        // exception name is an error, because it would otherwise get Object as its
                        // super type.
                        if (TypeNameUtil.isException(type.getType().getApexName())) {
                            errors.put(
                                    type.getType(),
                                    new SemanticException(
                                            Location.from(type.getCompilationUnit()),
                                            I18nSupport.getLabel("invalid.exception.must.extend.exception", type.getType())));
                            return UnresolvedTypeInfoFactory.get();
                        }

                        return TypeInfos.OBJECT;
                    }
                });
            }

            @Override
            public TypeInfo _case(final CompilationUnit.InvalidDeclUnit unit) {
                throw new UnexpectedCodePathException();
            }
        });

        // The declared interfaces for each unit kind; anonymous blocks and enums get none, and an
        // invalid declaration throws.
        final Set<TypeInfo> interfaces = type.getCompilationUnit().match(
                new CompilationUnit.MatchBlock<Set<TypeInfo>>() {

                    @Override
                    public Set<TypeInfo> _case(final CompilationUnit.TriggerDeclUnit unit) {
                        return TRIGGER_INTERFACES;
                    }

                    @Override
                    public Set<TypeInfo> _case(final CompilationUnit.AnonymousBlockUnit unit) {
                        return ImmutableSet.of();
                    }

                    @Override
                    public Set<TypeInfo> _case(final CompilationUnit.EnumDeclUnit unit) {
                        return ImmutableSet.<TypeInfo>of();
                    }

                    @Override
                    public Set<TypeInfo> _case(final CompilationUnit.InterfaceDeclUnit unit) {
                        // An interface can extend at most one other interface here, read from the
                        // optional superInterface.
                        return unit.body.superInterface.match(new Optional.MatchBlock<TypeRef, Set<TypeInfo>>() {
                            @Override
                            public Set<TypeInfo> _case(final Optional.Some<TypeRef> superRef) {
                                if (ParentTableCalculator.this.isArrayRef(superRef.value)) {
                                    errors.put(type.getType(),
                                            new SemanticException(Location.from(superRef.value),
                                                    I18nSupport.getLabel("array.ref.not.allowed",
                                                            PrinterUtil.print(superRef.value))));
                                    return UNRESOLVED_INTERFACES;
                                }

                                final TypeInfo superType = symbols.lookupTypeInfo(superRef.value);

                                if (!superType.isResolved()) {
                                    errors.putAll(type.getType(),
                                            SemanticException.create(Location.from(superRef.value),
                                                    UnresolvedErrorCalculator.getErrors(superType)));
                                    return UNRESOLVED_INTERFACES;
                                }

                                if (superType.getUnitType() != UnitType.INTERFACE) {
                                    errors.put(type.getType(),
                                            new SemanticException(Location.from(superRef.value),
                                                    I18nSupport.getLabel("invalid.interface",
                                                            PrinterUtil.print(superRef.value))));
                                    return UNRESOLVED_INTERFACES;
                                }

                                return ImmutableSet.of(superType);

                            }

                            // An interface with no super interface yields an empty set, not the
                            // unresolved placeholder.
                            @Override public Set<TypeInfo> _case(final Optional.None<TypeRef> none) {
                                return Collections.emptySet();
                            }

                        });
                    }

                    @Override
                    public Set<TypeInfo> _case(final CompilationUnit.ClassDeclUnit unit) {
                        // Array, non-interface, duplicate and misplaced batchable references are
                        // reported and skipped, but an unresolved one returns
                        // UNRESOLVED_INTERFACES at once. In that case the interfaces collected so
                        // far are dropped.
                        final Set<TypeInfo> interfaces = Sets.newHashSet();

                        for (final TypeRef interfaceRef : unit.body.interfaces) {

                            if (ParentTableCalculator.this.isArrayRef(interfaceRef)) {
                                errors.put(type.getType(),
                                        new SemanticException(Location.from(interfaceRef),
                                                I18nSupport.getLabel("array.ref.not.allowed", PrinterUtil.print(interfaceRef))));
                                continue;
                            }

                            final TypeInfo interfaceType = symbols.lookupTypeInfo(interfaceRef);

                            if (!interfaceType.isResolved()) {
                                errors.putAll(type.getType(),
                                        SemanticException.create(Location.from(interfaceRef),
                                                UnresolvedErrorCalculator.getErrors(interfaceType)));
                                return UNRESOLVED_INTERFACES;
                            }

                            if (interfaceType.getUnitType() != UnitType.INTERFACE) {
                                errors.put(type.getType(),
                                        new SemanticException(Location.from(interfaceRef),
                                                I18nSupport.getLabel("invalid.interface",
                                                        PrinterUtil.print(interfaceRef))));
                                continue;
                            }

                            // Duplicates are found by equivalence, so naming the same interface
                            // twice reports the second reference and keeps the first.
                            if (TypeInfoEquivalence.containsEquivalent(interfaces, interfaceType)) {
                                errors.put(
                                        type.getType(),
                                        new SemanticException(
                                                Location.from(interfaceRef),
                                                I18nSupport.getLabel("interface.already.implemented",
                                                        PrinterUtil.print(interfaceRef))));
                                continue;
                            }

                            // A generic interface whose root type has a non-negative distance to
                            // the internal batchable type may not be implemented by an inner type.
                            if (GenericTypeInfoUtil.isGenericType(interfaceType) &&
                                    Distance.get().getDistance(symbols, GenericTypeInfoUtil.getRootType(interfaceType), InternalTypeInfos.DATABASE_BATCHABLE) >= 0 &&
                                    TypeInfoUtil.isInnerType(type.getType())) {
                                errors.put(
                                        type.getType(),
                                        new SemanticException(
                                                Location.from(interfaceRef),
                                                I18nSupport.getLabel("database.batchable.must.be.top.level")));
                                continue;
                            }

                            interfaces.add(interfaceType);
                        }

                        // The result is frozen so the set later stored in the parent table cannot
                        // be changed through this builder.
                        return ImmutableSet.copyOf(interfaces);
                    }

                    @Override
                    public Set<TypeInfo> _case(CompilationUnit.InvalidDeclUnit unit) {
                        throw new UnexpectedCodePathException();
                    }
                });

        // Exceptions and classes extending Object get the internal base types
        // as their actual super type.

        final TypeInfo actualSuperType;
        final boolean checkSuperVisibility;

        // A type whose declared super is Exception, other than the internal exception base itself,
        // really extends that internal base. A class whose super is Object, other than the
        // internal object base, really extends the internal object base. Both swaps turn
        // visibility checking off, and the declared superType is still what the checks below
        // inspect.
        if (TypeInfoEquivalence.isEquivalent(superType, TypeInfos.EXCEPTION) &&
                !TypeInfoEquivalence.isEquivalent(type.getType(), InternalTypeInfos.APEX_EXCEPTION)) {

            // The swap relies on the resolver supplying the internal base type; the assertion only
            // fires when assertions are enabled.
            assert symbols.lookupTypeInfo(InternalTypeInfos.APEX_EXCEPTION) != null : "ApexBaseException was not provided";
            actualSuperType = symbols.lookupTypeInfo(InternalTypeInfos.APEX_EXCEPTION);
            checkSuperVisibility = false;

        } else if (type.getType().getUnitType() == UnitType.CLASS &&
                TypeInfoEquivalence.isEquivalent(superType, TypeInfos.OBJECT) &&
                !TypeInfoEquivalence.isEquivalent(type.getType(), InternalTypeInfos.APEX_OBJECT)) {

            assert symbols.lookupTypeInfo(InternalTypeInfos.APEX_OBJECT) != null : "ApexBaseObject was not provided";
            actualSuperType = symbols.lookupTypeInfo(InternalTypeInfos.APEX_OBJECT);
            checkSuperVisibility = false;

        } else {
            actualSuperType = superType;
            checkSuperVisibility = true;
        }

        // The &= keeps going after a failure, so every interface is still resolved and its errors
        // recorded, even when the super type has already failed.
        boolean isValid = resolveParent(type, actualSuperType, "invalid.super.type");
        for (final TypeInfo interfaceType : interfaces) {
            isValid &= resolveParent(type, interfaceType, "invalid.interface");
        }
        // Taking the type off the path here stops a parent reached along two separate branches
        // from being taken for a cycle.
        visitedTypes.remove(type);

        // The name, exception and final checks run only when every parent resolved, so a failed
        // parent does not also produce these errors.
        if (isValid) {
            // The declared super type counts as an exception but the type's name is not an
            // exception name, so the error is recorded and the parents are not stored.
            if (ExceptionTypeInfoUtil.isException(symbols, superType) &&
                    !TypeNameUtil.isException(type.getType().getApexName())) {
                errors.put(
                        type.getType(),
                        new SemanticException(
                                Location.from(type.getCompilationUnit()),
                                I18nSupport.getLabel("invalid.exception.must.end.with.exception", type.getType())));
                return;
            } else if (!ExceptionTypeInfoUtil.isException(symbols, superType) &&
                    TypeNameUtil.isException(type.getType().getApexName())) {

                // The reverse case: the name is an exception name but the declared super type is
                // not an exception.
                errors.put(
                        type.getType(),
                        new SemanticException(
                                Location.from(type.getCompilationUnit()),
                                I18nSupport.getLabel("invalid.exception.must.extend.exception", superType)));
                return;
            }

            // A super type that is neither abstract nor virtual, is not an interface and is not an
            // inner type of an anonymous block cannot be extended. Neither can a forbidden base
            // named in an explicit extends clause.
            if ((superType.getModifiers().none(ModifierTypeInfos.ABSTRACT, ModifierTypeInfos.VIRTUAL) &&
                    superType.getUnitType() != UnitType.INTERFACE &&
                    !TypeInfoUtil.isInnerTypeOfAnonymous(superType)) ||

                    //  explicit extension of types like ApexObject and Object
                    isExplicitExtend(type) && isIllegalExplicitExtendType(superType, type.isTrusted())) {

                errors.put(type.getType(),
                        new SemanticException(Location.from(type.getCompilationUnit()),
                                I18nSupport.getLabel("invalid.final.super.type", superType)));
                return;
            }

            // if there is some kind of cycle in the parents, an entry in the errors will exist
            if (!errors.containsKey(type.getType())) {
                // Any error recorded for this type earlier, such as a bad interface reference that
                // was skipped, still blocks storing the parents. The table receives the swapped
                // actualSuperType rather than the declared one.
                type.getType().parents().resolve(actualSuperType, interfaces, checkSuperVisibility);
            }
        }
    }

    /**
     * Returns true when the parent is absent or its parent table ends up resolved. It returns
     * false for an unresolved parent without adding an error, because the failed lookup was
     * already reported for it.
     */
    private boolean resolveParent(CodeUnitDetails type, TypeInfo parentType, String errorLabel) {
        if (parentType == null) {
            return true;
        }

        if (!parentType.isResolved()) {
            return false;
        }

        // resolve the parent type first
        if (!parentType.parents().isResolved()) {
            // A generic parent's parents come from the declaration of its root type, so recursion
            // starts from the root's code unit details.
            final TypeInfo rawSuperType = GenericTypeInfoUtil.getRootType(parentType);

            resolve(rawSuperType.getCodeUnitDetails());

            // The recursion went back into a type still on the current path, so this type gets a
            // circular definition error naming the parent.
            if (hasCycle) {
                errors.put(type.getType(),
                        new SemanticException(
                                Location.from(type.getCompilationUnit()),
                                I18nSupport.getLabel("circular.definition", parentType)));
                return false;
            }

            // The recursion finished without filling the parent's table, for example because the
            // parent had errors of its own, and this type reports it under the caller's label.
            if (!parentType.parents().isResolved()) {
                errors.put(type.getType(),
                        new SemanticException(
                                Location.from(type.getCompilationUnit()),
                                I18nSupport.getLabel(errorLabel, parentType)));
                return false;
            }
        }

        return true;
    }
}
