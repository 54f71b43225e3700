/*
 * Keeps methods in two MethodTableImpl halves, split by the static modifier, so a static and an
 * instance method may share a signature. Every add and seed goes through table(method). get and
 * remove try the instance half before the static half, and getApproximate first searches the half
 * matching the requested static-ness. resolve freezes both halves, and from then on their add and
 * remove methods assert.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * Instance and static methods are kept apart, so one signature may exist both as a static and as
 * an instance method, e.g. the static and the instance getSObjectType of an sObject type.
 */
public class MultipleMethodTable implements MethodTable {
    private final MethodTableImpl methods = new MethodTableImpl();
    private final MethodTableImpl staticMethods = new MethodTableImpl();
    private boolean resolved = false;

    /**
     * Uses the same static test as MethodTableImpl. Since only this method routes entries, each
     * half holds methods of one static-ness.
     */
    private MethodTableImpl table(MethodInfo method) {
        return MethodTableImpl.isStatic(method) ? staticMethods : methods;
    }

    /**
     * The flag picks which half is searched first.
     */
    @Override
    public MethodInfo getApproximate(Version version, Signature signature, boolean isStatic) {
        MethodTableImpl first = isStatic ? staticMethods : methods;
        MethodTableImpl second = isStatic ? methods : staticMethods;
        // Within one half, MethodTableImpl's fallback to the other static-ness finds nothing, so
        // the switch happens here. With isStatic true, static methods are tried first and then
        // instance methods.
        MethodInfo method = first.getApproximate(version, signature, isStatic);
        return method != null ? method : second.getApproximate(version, signature, !isStatic);
    }

    @Override
    public MethodInfo get(Signature signature) {
        // When a signature exists in both halves, the instance method is the one returned.
        MethodInfo method = methods.get(signature);
        return method != null ? method : staticMethods.get(signature);
    }

    @Override
    public MethodInfo remove(Signature signature) {
        // Only the first half holding the signature loses it, so an equal static method survives
        // removal of the instance one.
        MethodInfo method = methods.remove(signature);
        return method != null ? method : staticMethods.remove(signature);
    }

    @Override
    public void addNoDuplicatesAllowed(ErrorCollector errors, MethodInfo method) {
        // Duplicates are caught only within one half, so a static method with an instance method's
        // signature is added without error.
        table(method).addNoDuplicatesAllowed(errors, method);
    }

    @Override
    public void addDuplicatesAllowed(ErrorCollector errors, SymbolResolver symbols, MethodInfo method) {
        table(method).addDuplicatesAllowed(errors, symbols, method);
    }

    @Override
    public void seed(MethodTable methods) {
        for (MethodInfo method : methods.notConstructors()) {
            // Reports no errors; a later method with an equal signature replaces the earlier one
            // in its half.
            table(method).put(method);
        }
    }

    @Override
    public MethodTable resolve() {
        methods.resolve();
        staticMethods.resolve();
        resolved = true;
        return this;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public Collection<MethodInfo> all() {
        return ImmutableList.<MethodInfo>builder().addAll(methods.all()).addAll(staticMethods.all()).build();
    }

    @Override
    public Collection<MethodInfo> constructors() {
        return methods.constructors();
    }

    @Override
    public Collection<MethodInfo> notConstructors() {
        return ImmutableList.<MethodInfo>builder().addAll(methods.notConstructors()).addAll(staticMethods.all()).build();
    }

    @Override
    public Collection<MethodInfo> statics() {
        return staticMethods.statics();
    }

    @Override
    public Collection<MethodInfo> locals() {
        return methods.locals();
    }
}
