package apex.jorje.semantic.symbol.member.method;

/**
 * Who made a method, and what that means for validating, registering and emitting it.
 */
public enum Generated {
    /**
     * Standard-library methods; they live in the runtime and are never emitted.
     */
    BUILT_IN(false, false, false, false, false),
    /**
     * Written by the Apex developer.
     */
    USER(true, true, true, false, false),
    /**
     * Written in the Apex source of the built-in exception and object types.
     */
    SYSTEM(true, true, false, false, false),
    /**
     * Made by the compiler for anonymous or implicit code, e.g. default constructors and clone.
     */
    ANONYMOUS(false, true, false, false, false),
    /**
     * Like ANONYMOUS, but calls to it may be routed through a proxy, e.g. property accessors.
     */
    ANONYMOUS_PROXIED(false, true, false, false, true),
    /**
     * Stuff apex creates to run a unit, e.g. the anonymous execute and the trigger invoke; never
     * added to the type's method table.
     */
    INTERNAL(false, true, false, true, false),
    /**
     * Bridge methods forwarding to another method.
     */
    BRIDGE(false, true, false, false, false);

    /**
     * Only USER and SYSTEM are user defined.
     */
    public final boolean isUserDefined;
    /**
     * Only BUILT_IN is never emitted.
     */
    public final boolean isEmitted;
    /**
     * Only USER gets the additional code locations.
     */
    public final boolean emitAdditionalCodeLocations;
    public final boolean isInternal;
    /**
     * Only ANONYMOUS_PROXIED is proxied.
     */
    public final boolean isProxied;

    /**
     * Arguments follow the field order; each constant above lists its flags in that order.
     */
    Generated(boolean isUserDefined, boolean isEmitted, boolean emitAdditionalCodeLocations, boolean isInternal,
            boolean isProxied) {
        this.isUserDefined = isUserDefined;
        this.isEmitted = isEmitted;
        this.emitAdditionalCodeLocations = emitAdditionalCodeLocations;
        this.isInternal = isInternal;
        this.isProxied = isProxied;
    }
}
