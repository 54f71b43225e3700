/*
 * Pairs two switches that steer field lookup: whether static fields are tried before instance
 * fields, and whether locals and enclosing-type fields may be checked first.
 */
package apex.jorje.semantic.symbol.resolver;

enum VariableLookupMode {
    STATICS_FIRST(true, false),
    STATICS_FIRST_LOCALS(true, true),
    INSTANCE_FIRST(false, false),
    INSTANCE_FIRST_LOCALS(false, true);

    private final boolean areStaticsFirst;
    private final boolean areLocalsAllowed;

    VariableLookupMode(boolean areStaticsFirst, boolean areLocalsAllowed) {
        this.areStaticsFirst = areStaticsFirst;
        this.areLocalsAllowed = areLocalsAllowed;
    }

    boolean areLocalsAllowed() {
        return areLocalsAllowed;
    }

    boolean areStaticsFirst() {
        return areStaticsFirst;
    }
}
