/*
 * Holds the four names computed for one compilation unit: the dotted Apex name, the
 * slash-separated class name, the bytecode name and the bare simple name. Instances are created
 * only through the nested Builder, whose setters collect values that build() copies into final
 * fields, so a finished name never changes.
 */
package apex.jorje.semantic.symbol.type;

import com.google.common.base.Objects;

public class CompilationUnitName {
    private final String apexName;
    private final String className;
    private final String byteCodeName;
    private final String simpleName;

    /**
     * Copies whatever the builder holds; any setter that was never called leaves its field null.
     */
    private CompilationUnitName(Builder builder) {
        this.apexName = builder.apexName;
        this.className = builder.className;
        this.byteCodeName = builder.byteCodeName;
        this.simpleName = builder.simpleName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getApexName() {
        return apexName;
    }

    public String getClassName() {
        return className;
    }

    public String getByteCodeName() {
        return byteCodeName;
    }

    public String getSimpleName() {
        return simpleName;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("apexName", apexName)
                .add("className", className)
                .add("byteCodeName", byteCodeName)
                .add("simpleName", simpleName)
                .toString();
    }

    /**
     * Each setter returns the same builder so calls chain; build() may be called again after more
     * setters, giving a separate instance with the later values.
     */
    public static class Builder {
        private String apexName;
        private String className;
        private String byteCodeName;
        private String simpleName;

        private Builder() {
        }

        public Builder setApexName(String apexName) {
            this.apexName = apexName;
            return this;
        }

        public Builder setClassName(String className) {
            this.className = className;
            return this;
        }

        public Builder setByteCodeName(String byteCodeName) {
            this.byteCodeName = byteCodeName;
            return this;
        }

        public Builder setSimpleName(String simpleName) {
            this.simpleName = simpleName;
            return this;
        }

        public CompilationUnitName build() {
            return new CompilationUnitName(this);
        }
    }
}
