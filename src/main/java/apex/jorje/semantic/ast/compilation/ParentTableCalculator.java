/*
 * Works out and checks the super type and interfaces of a user-defined type, then declares them in
 * that type's parent table. resolve picks a super type and an interface set by the kind of
 * compilation unit, looks references up through the SymbolResolver, and records each problem in
 * the shared errors multimap under the type being resolved. A parent whose own table is not yet
 * resolved is resolved first through resolveParent, which calls back into resolve, so a chain of
 * user types is settled depth first. visitedTypes holds the chain in progress to catch circular
 * definitions, and hasCycle then makes every enclosing level fail. Parents are declared only when
 * every parent resolved and the exception and final-type checks pass.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

class ParentTableCalculator {
    /**
     * Returned as the interface set when an interface reference fails; resolveParent returns false
     * on its unresolved element, so the type's parents are not declared.
     */
    private static final Set<TypeInfo> UNRESOLVED_INTERFACES = ImmutableSet.of(UnresolvedTypeInfoFactory.get());
    /**
     * Every trigger unit gets this one interface, with ApexTypeInfo.OBJECT as its super type.
     */
    private static final Set<TypeInfo> TRIGGER_INTERFACES = ImmutableSet.of(InternalTypeInfo.TRIGGER);
    /**
     * Super types exempt from the final-type check at the end of resolve even though they are
     * neither abstract nor virtual.
     */
    private static final Set<TypeInfo> LEGAL_BUILT_IN_SUPER_TYPES = ImmutableSet
            .of(InternalTypeInfo.APEX_OBJECT, InternalTypeInfo.APEX_EXCEPTION, ApexTypeInfo.OBJECT, ApexTypeInfo.EXCEPTION,
                    InternalTypeInfo.ENUM);

    /**
     * Shared with the caller and keyed by the type being resolved; a type that already has an
     * entry when resolve is entered is not resolved again.
     */
    private final Multimap<TypeInfo, CompilationException> errors;
    private final SymbolResolver symbols;
    /**
     * Holds the types whose parents are being resolved right now. Meeting one again means the
     * parent chain leads back to it.
     */
    private final Set<UserTypeInfo> visitedTypes;

    /**
     * Set when a circular definition is found and never cleared, so afterwards resolveParent fails
     * for each parent whose table is still unresolved, without adding its own error.
     */
    private boolean hasCycle;

    ParentTableCalculator(Multimap<TypeInfo, CompilationException> errors, SymbolResolver symbols) {
        this.errors = errors;
        this.symbols = symbols;
        this.visitedTypes = Sets.newHashSet();
        this.hasCycle = false;
    }

    /**
     * Tells array references, which may not be super classes or interfaces, from class references.
     */
    private boolean isArrayRef(final TypeRef ref) {
        return ref.match(new TypeRef.MatchBlock<Boolean>() {
            @Override
            public Boolean _case(TypeRef.ClassTypeRef ref) {
                return false;
            }

            @Override
            public Boolean _case(TypeRef.ArrayTypeRef ref) {
                return true;
            }
        });
    }

    /**
     * Example cycle: for A extends B and B extends A, resolve(A) adds A and resolves B, which
     * meets A again; the circular error goes on A only, hasCycle is set, and both B and A fail
     * without being declared.
     */
    public void resolve(final UserTypeInfo type) {
        // A type met again while its own parents are still being resolved is reported as circular.
        // It then falls through to the errors check below and returns, which stops the recursion.
        if (visitedTypes.contains(type)) {
            errors.put(type,
                       new SemanticException(Location.from(type.getTypeRef()), I18nSupport.getString("circular.definition", type)));
            hasCycle = true;
        }

        // Nothing to do for a type already declared or one with any error, including the circular
        // one just recorded.
        if (type.parents().isResolved() || errors.containsKey(type)) {
            return;
        }
        visitedTypes.add(type);

        // Triggers, anonymous blocks and interfaces get ApexTypeInfo.OBJECT, enums get
        // InternalTypeInfo.ENUM, and classes are checked below; each failure records an error and
        // yields an unresolved type, so resolveParent later fails.
        final TypeInfo superType = type.getTypeRef().match(new CompilationUnit.MatchBlock<TypeInfo>() {
            @Override
            public TypeInfo _case(CompilationUnit.TriggerDeclUnit cu) {
                return ApexTypeInfo.OBJECT;
            }

            @Override
            public TypeInfo _case(CompilationUnit.AnonymousBlockUnit cu) {
                return ApexTypeInfo.OBJECT;
            }

            @Override
            public TypeInfo _case(CompilationUnit.EnumDeclUnit cu) {
                return InternalTypeInfo.ENUM;
            }

            @Override
            public TypeInfo _case(CompilationUnit.ClassDeclUnit cu) {
                final String name = cu.body.name.value;
                return cu.body.superClass.match(new Optional.MatchBlock<TypeRef, TypeInfo>() {
                        @Override
                        public TypeInfo _case(Optional.Some<TypeRef> superRef) {
                            // Array types cannot be used as a super class
                            if (isArrayRef(superRef.value)) {
                                errors.put(type,
                                           new SemanticException(Location.from(superRef.value), I18nSupport.getString("array.ref.not.allowed", PrinterUtil.print(superRef.value))));
                                return UnresolvedTypeInfoFactory.get();
                            }

                            TypeInfo superType = symbols.lookupTypeInfo(superRef.value);
                            if (TypeInfoUtil.isUnresolved(superType)) {
                                errors.putAll(type,
                                              SemanticException.create(Location.from(superRef.value), ((UnresolvedTypeInfo) superType).getErrors()));

                                return UnresolvedTypeInfoFactory.get();
                            }

                            // Extending anything but a class, such as an interface or enum, is an
                            // error.
                            if (superType.getUnitType() != UnitType.CLASS) {
                                errors.put(type,
                                           // Classes can only extend classes
                                           new SemanticException(Location.from(superRef.value),
                                                                 I18nSupport.getString("invalid.class", PrinterUtil.print(superRef.value))));

                                return UnresolvedTypeInfoFactory.get();
                            }

                            assert symbols.lookupTypeInfo(InternalTypeInfo.APEX_EXCEPTION) != null : "ApexBaseException was not provided";
                            // A class extending ApexTypeInfo.EXCEPTION gets the internal base
                            // exception type as super type instead, except the class named
                            // ApexBaseException (any case), which keeps ApexTypeInfo.EXCEPTION.
                            return superType.equals(ApexTypeInfo.EXCEPTION) && !name.equalsIgnoreCase("ApexBaseException")
                                   ? symbols.lookupTypeInfo(InternalTypeInfo.APEX_EXCEPTION)
                                   : superType;
                        }

                        @Override
                        public TypeInfo _case(Optional.None<TypeRef> superRef) {
                            // A type that reports isException must extend an exception, so having
                            // no extends clause is an error.
                            if (type.isException()) {
                                errors.put(type,
                                           new SemanticException(Location.from(type.getTypeRef()),
                                                                 I18nSupport.getString("invalid.exception.must.extend.exception", type.getApexName())));

                                return UnresolvedTypeInfoFactory.get();
                            }

                            assert symbols.lookupTypeInfo(InternalTypeInfo.APEX_OBJECT) != null : "ApexBaseObject was not provided";
                            // Without an extends clause a class gets the internal base object
                            // type; only the class named ApexBaseClass (any case) gets
                            // ApexTypeInfo.OBJECT.
                            return name.equalsIgnoreCase("ApexBaseClass")
                                   ? ApexTypeInfo.OBJECT
                                   : symbols.lookupTypeInfo(InternalTypeInfo.APEX_OBJECT);
                        }
                    });
            }

            @Override
            public TypeInfo _case(CompilationUnit.InterfaceDeclUnit cu) {
                return ApexTypeInfo.OBJECT;
            }

            @Override
            public TypeInfo _case(CompilationUnit.InvalidDeclUnit decl) {
                throw new UnreachableCodeException();
            }
        });

        // A class may list several interfaces; an interface has at most one super interface.
        final Set<TypeInfo> interfaces = type.getTypeRef().<Set<TypeInfo>>match(new CompilationUnit.MatchBlock<Set<TypeInfo>>() {
            @Override
            public Set<TypeInfo> _case(CompilationUnit.TriggerDeclUnit cu) {
                return TRIGGER_INTERFACES;
            }

            @Override
            public Set<TypeInfo> _case(CompilationUnit.AnonymousBlockUnit cu) {
                return ImmutableSet.of();
            }

            @Override
            public Set<TypeInfo> _case(CompilationUnit.EnumDeclUnit cu) {
                return ImmutableSet.of();
            }

            @Override
            public Set<TypeInfo> _case(CompilationUnit.ClassDeclUnit cu) {
                Set<TypeInfo> interfaces = Sets.newHashSet();
                for (TypeRef interfaceRef : cu.body.interfaces) {
                    // Another ArrayTypeRef thing - if it's illegal here
                    // don't try to resolve it. We know it can't be an interface
                    if (isArrayRef(interfaceRef)) {
                        errors.put(type,
                                   new SemanticException(Location.from(interfaceRef), I18nSupport.getString("array.ref.not.allowed", PrinterUtil.print(interfaceRef))));
                        // Skipped entries here and below only record an error; the other
                        // interfaces are still collected and the type can still be declared.
                        continue;
                    }

                    TypeInfo interfaceType = symbols.lookupTypeInfo(interfaceRef);

                    if (TypeInfoUtil.isUnresolved(interfaceType)) {
                        errors.putAll(type,
                                      SemanticException.create(Location.from(interfaceRef), ((UnresolvedTypeInfo) interfaceType).getErrors()));
                        // An unresolved reference instead abandons the whole list, including
                        // interfaces already collected, and leaves the rest unchecked;
                        // resolveParent fails on the returned set.
                        return UNRESOLVED_INTERFACES;
                    }

                    if (interfaceType.getUnitType() != UnitType.INTERFACE) {
                        errors.put(type,
                                   new SemanticException(Location.from(interfaceRef), I18nSupport.getString("invalid.interface", PrinterUtil.print(interfaceRef))));
                        continue;
                    }

                    if (interfaces.contains(interfaceType)) {
                        errors.put(type,
                                   new SemanticException(Location.from(interfaceRef), I18nSupport.getString("interface.already.implemented", PrinterUtil.print(interfaceRef))));
                        continue;
                    }

                    interfaces.add(interfaceType);
                }

                return ImmutableSet.copyOf(interfaces);
            }

            @Override
            public Set<TypeInfo> _case(CompilationUnit.InterfaceDeclUnit cu) {
                // Unlike the class case, any failure on the single super interface returns
                // UNRESOLVED_INTERFACES, so the parents are not declared.
                return cu.body.superInterface.<Set<TypeInfo>>match(new Optional.MatchBlock<TypeRef, Set<TypeInfo>>() {
                    @Override
                    public Set<TypeInfo> _case(Optional.Some<TypeRef> superInterfaceRef) {
                        if (isArrayRef(superInterfaceRef.value)) {
                            errors.put(type,
                                       new SemanticException(Location.from(superInterfaceRef.value), I18nSupport.getString("array.ref.not.allowed", PrinterUtil.print(superInterfaceRef.value))));
                            return UNRESOLVED_INTERFACES;
                        }

                        TypeInfo interfaceType = symbols.lookupTypeInfo(superInterfaceRef.value);

                        if (TypeInfoUtil.isUnresolved(interfaceType)) {
                            errors.putAll(type,
                                          SemanticException.create(Location.from(superInterfaceRef.value), ((UnresolvedTypeInfo) interfaceType).getErrors()));

                            return UNRESOLVED_INTERFACES;
                        }

                        if (interfaceType.getUnitType() != UnitType.INTERFACE) {
                            errors.put(type,
                                       new SemanticException(Location.from(superInterfaceRef.value), I18nSupport.getString("invalid.interface", PrinterUtil.print(superInterfaceRef.value))));

                            return UNRESOLVED_INTERFACES;
                        }

                        return ImmutableSet.of(interfaceType);
                    }

                    @Override
                    public Set<TypeInfo> _case(Optional.None<TypeRef> superInterface) {
                        return Collections.emptySet();
                    }
                });
            }

            @Override
            public Set<TypeInfo> _case(CompilationUnit.InvalidDeclUnit decl) {
                throw new UnreachableCodeException();
            }
        });

        // Walk up parents until we hit object
        // note that resolveParent can end up calling back into this method.
        boolean isValid = true;
        // &= always evaluates resolveParent, so each interface is still resolved and its errors
        // reported after the super type has failed.
        isValid &= resolveParent(type, superType, "invalid.super.type");

        for (TypeInfo interfaceType : interfaces) {
            isValid &= resolveParent(type, interfaceType, "invalid.interface");
        }
        // Removing the type once its parents are handled keeps visitedTypes to the current chain,
        // so a type reached again later by another path is not taken as circular.
        visitedTypes.remove(type);

        if (isValid) {
            // Declare parents
            if (TypeInfoUtil.isException(symbols, superType) && !type.isException()) {
                errors.put(type,
                           new SemanticException(Location.from(type.getTypeRef()),
                                                 I18nSupport.getString("invalid.exception.must.end.with.exception", type.getApexName())));
                return;
            } else if (!TypeInfoUtil.isException(symbols, superType) && type.isException()) {
                errors.put(type,
                           new SemanticException(Location.from(type.getTypeRef()),
                                                 I18nSupport.getString("invalid.exception.must.extend.exception", type.getApexName())));
                return;
            } else if (superType.getModifiers().isNot(ModifierTypeInfo.ABSTRACT, ModifierTypeInfo.VIRTUAL)
                       && !LEGAL_BUILT_IN_SUPER_TYPES.contains(superType)
                       && superType.getUnitType() != UnitType.INTERFACE
                       && !TypeInfoUtil.isInnerTypeOfAnonymous(superType)) {
                // Cannot extend a final type
                errors.put(type,
                           new SemanticException(Location.from(type.getTypeRef()),
                                                 I18nSupport.getString("invalid.final.super.type", superType)));
                return;
            }

            // After this isResolved is true, so later resolve calls for this type return at once.
            type.parents().resolve(superType, interfaces);
        }
    }

    // Returns whether the type resolved correctly
    private boolean resolveParent(UserTypeInfo type, TypeInfo parentType, String errorLabel) {
        // No new error here: every path in resolve that yields an unresolved parent has already
        // recorded one.
        if (TypeInfoUtil.isUnresolved(parentType)) {
            return false;
        }

        if (parentType == null) {
            // this is a real type but doesn't have one of these things,
            // return eagerly.
            return true;
        }

        // For an undeclared parent, a user type is resolved first, taking the raw type of a
        // generic parent, and then the parent's own table is checked again.
        if (!parentType.parents().isResolved()) {

            TypeInfo rawSuperType = parentType instanceof GenericTypeInfo ? ((GenericTypeInfo) parentType).getType() : parentType;

            if (rawSuperType instanceof UserTypeInfo) {
                // Recursively
                resolve((UserTypeInfo) rawSuperType);
            }

            // After any cycle the circular error already sits on the repeated type, so this level
            // fails without adding one.
            if (hasCycle) {
                return false;
            }

            // Still unresolved, for example a parent that is not a UserTypeInfo or a user type
            // whose own resolution failed; the error goes on the child, worded by errorLabel.
            if (!parentType.parents().isResolved()) {
                errors.put(type,
                           new SemanticException(Location.from(type.getTypeRef()),
                                                 I18nSupport.getString(errorLabel, parentType)));
                return false;
            }
        }

        return true;
    }
}
