/*
 * Immutable name token holding a Loc and its text; the constructor and factory store both without
 * checks.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

/**
 * Equality, hash code and text are those of value alone; the location is not compared.
 */
public final class Identifier {
    public final Loc loc;
    public final String value;

    public Identifier(Loc loc, String value) {
        this.loc = loc;
        this.value = value;
    }

    public static final Identifier _Identifier(Loc loc, String value) {
        return new Identifier(loc, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Identifier)) return false;
        Identifier other = (Identifier) o;
        // Two null values count as equal, so Identifiers built with null at different Locs are
        // equal and both hash to 0.
        return value == null ? other.value == null : value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        // Returns null when value is null; Annotation.toString builds its text from this.
        return value;
    }
}
