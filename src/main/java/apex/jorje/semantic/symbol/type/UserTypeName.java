/*
 * Immutable holder for a user type's plain name, Apex name and byte-code name, created through its
 * Builder.
 */
package apex.jorje.semantic.symbol.type;

import com.google.common.base.MoreObjects;

public class UserTypeName {
    private final String apexName;
    private final String byteCodeName;
    private final String name;

    /**
     * Copies the builder's current values, so later builder changes do not affect this instance;
     * fields never set stay null.
     */
    private UserTypeName(Builder builder) {
        this.name = builder.name;
        this.apexName = builder.apexName;
        this.byteCodeName = builder.byteCodeName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getApexName() {
        return apexName;
    }

    public String getByteCodeName() {
        return byteCodeName;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("apexName", apexName)
                .add("byteCodeName", byteCodeName)
                .toString();
    }

    public static class Builder {
        private String apexName;
        private String byteCodeName;
        private String name;

        private Builder() {}

        /**
         * Can be called repeatedly; each call copies the values set so far into a new instance.
         */
        public UserTypeName build() {
            return new UserTypeName(this);
        }

        public Builder setApexName(String apexName) {
            this.apexName = apexName;
            return this;
        }

        public Builder setByteCodeName(String byteCodeName) {
            this.byteCodeName = byteCodeName;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }
    }
}
