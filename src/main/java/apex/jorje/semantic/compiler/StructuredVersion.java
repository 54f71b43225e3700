/*
 * Value type for a major.minor version pair, equal and hashed by both numbers and printed as, for
 * example, 3.1.
 */
package apex.jorje.semantic.compiler;

import com.google.common.base.Objects;

public final class StructuredVersion implements Comparable<StructuredVersion> {
    private final int majorVersion;
    private final int minorVersion;

    public StructuredVersion(int majorVersion, int minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.majorVersion, this.minorVersion);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StructuredVersion that = (StructuredVersion) o;

        return Objects.equal(majorVersion, that.majorVersion) && Objects.equal(minorVersion, that.minorVersion);

    }

    @Override
    public String toString() {
        return majorVersion + "." + minorVersion;
    }

    // Orders higher versions first.
    @Override
    public int compareTo(StructuredVersion o) {

        // Example: comparing 2.5 with 3.0 gives 3 - 2 = 1, so 3.0 sorts first; with equal majors,
        // the minors are compared the same reversed way, so 3.2 comes before 3.1.
        if (this.majorVersion == o.majorVersion) {
            return o.minorVersion - this.minorVersion;
        } else {
            return o.majorVersion - this.majorVersion;
        }

    }
}
