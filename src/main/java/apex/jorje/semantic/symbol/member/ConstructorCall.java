/*
 * Classifies a name as an explicit this or super constructor call, ignoring case; any other
 * non-null name maps to NONE, and null is rejected.
 */
package apex.jorje.semantic.symbol.member;

public enum ConstructorCall {
    THIS, SUPER, NONE;

    public static ConstructorCall get(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }

        if ("super".equalsIgnoreCase(name)) {
            return SUPER;
        }

        if ("this".equalsIgnoreCase(name)) {
            return THIS;
        }

        return NONE;
    }
}
