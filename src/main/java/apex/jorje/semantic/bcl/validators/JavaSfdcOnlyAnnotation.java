/*
 * Immutable set of seven flags, built only through Builder. A fresh builder has every flag false
 * except allowTesting. Each setter moves one flag away from its default and returns the builder
 * for chaining, so a flag once changed can't be changed back on that builder. build copies the
 * current values into a new instance, and the builder can still be used afterwards.
 */
package apex.jorje.semantic.bcl.validators;

/**
 * The access flags of an internal built-in member. Visibility.isMemberSfdcOnlyVisible decides
 * access from them; SfdcOnlyValidator applies the same decision to a method call.
 */
public class JavaSfdcOnlyAnnotation {

    /**
     * Built with builder defaults: access only for isSfdc callers or while tests run.
     */
    public static final JavaSfdcOnlyAnnotation DEFAULT_ALLOW_TESTING = builder().build();

    /**
     * Read only through the getters. The class applies no rule across flags, so a combination such
     * as allowOnlyInTesting with allowTesting false is stored as given.
     */
    private final boolean allowPrivate;
    private final boolean allowInternalSfdc;
    private final boolean allowTrustedApplications;
    private final boolean allowInApexFiles;
    private final boolean allowTesting;
    private final boolean allowOnlyInTesting;
    private final boolean allowOnlyInRealTesting;

    private JavaSfdcOnlyAnnotation(Builder builder) {
        this.allowPrivate = builder.allowPrivate;
        this.allowInternalSfdc = builder.allowInternalSfdc;
        this.allowTrustedApplications = builder.allowTrustedApplications;
        this.allowInApexFiles = builder.allowInApexFiles;
        this.allowTesting = builder.allowTesting;
        this.allowOnlyInTesting = builder.allowOnlyInTesting;
        this.allowOnlyInRealTesting = builder.allowOnlyInRealTesting;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isAllowPrivate() {
        return allowPrivate;
    }

    public boolean isAllowInternalSfdc() {
        return allowInternalSfdc;
    }

    public boolean isAllowTrustedApplications() {
        return allowTrustedApplications;
    }

    public boolean isAllowInApexFiles() {
        return allowInApexFiles;
    }

    public boolean isAllowTesting() {
        return allowTesting;
    }

    public boolean isAllowOnlyInTesting() {
        return allowOnlyInTesting;
    }

    public boolean isAllowOnlyInRealTesting() {
        return allowOnlyInRealTesting;
    }

    public static class Builder {
        private boolean allowPrivate;
        private boolean allowInternalSfdc;
        private boolean allowTrustedApplications;
        private boolean allowInApexFiles;
        /**
         * The one flag that starts true. setDisallowTesting is its only setter and turns it off,
         * so builder().setDisallowTesting().build() has all seven flags false.
         */
        private boolean allowTesting = true;
        private boolean allowOnlyInTesting;
        private boolean allowOnlyInRealTesting;

        private Builder() {}

        /**
         * Each call makes a separate instance from the builder's current state; later setter calls
         * leave instances already built unchanged.
         */
        public JavaSfdcOnlyAnnotation build() {
            return new JavaSfdcOnlyAnnotation(this);
        }

        public Builder setAllowPrivate() {
            this.allowPrivate = true;
            return this;
        }

        public Builder setAllowInternalSfdc() {
            this.allowInternalSfdc = true;
            return this;
        }

        public Builder setAllowTrustedApplications() {
            this.allowTrustedApplications = true;
            return this;
        }

        public Builder setAllowInApexFiles() {
            this.allowInApexFiles = true;
            return this;
        }

        /**
         * Named unlike the other setters because it clears its flag rather than setting it.
         */
        public Builder setDisallowTesting() {
            this.allowTesting = false;
            return this;
        }

        public Builder setAllowOnlyInTesting() {
            this.allowOnlyInTesting = true;
            return this;
        }

        public Builder setAllowOnlyInRealTesting() {
            this.allowOnlyInRealTesting = true;
            return this;
        }
    }
}
