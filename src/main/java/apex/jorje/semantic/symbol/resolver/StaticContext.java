/*
 * Holds one three-state flag in which null means unset. Each set must be followed by a clear
 * before the next set, and get assumes an earlier set.
 */
package apex.jorje.semantic.symbol.resolver;

public class StaticContext {

    private Boolean isStatic;

    public void set(final boolean isStatic) {
        assert(null == this.isStatic) : "previous static context was never cleared";
        this.isStatic = isStatic;
    }

    public void clear() {
        isStatic = null;
    }

    public boolean get() {
        assert(null != isStatic) : "previous static context was never set";
        return isStatic;
    }

    public boolean exists() {
        return null != isStatic;
    }

}
