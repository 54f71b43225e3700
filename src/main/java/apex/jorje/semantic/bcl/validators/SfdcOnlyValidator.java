package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.compiler.AccessEvaluator;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.services.I18nSupport;

/**
 * Gates a built-in method on the compiling context. Each Builder flag adds one way in, or one
 * extra condition that must also hold.
 */
public class SfdcOnlyValidator implements BuiltInMethodValidator {

    /**
     * Built with builder defaults, this grants access only to isSfdc callers or while tests run,
     * since allowTesting starts true.
     */
    public static final SfdcOnlyValidator TESTING = builder().build();

    private final boolean allowPrivate;
    private final boolean allowInternalSfdc;
    private final boolean allowTrustedApplications;
    private final boolean allowInApexFiles;
    private final boolean allowTesting;
    private final boolean allowOnlyInTesting;
    private final boolean allowOnlyInRealTesting;

    private SfdcOnlyValidator(Builder builder) {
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

    @Override
    public ErrorCollector validate(SymbolResolver symbols, MethodCallExpression expression) {
        AccessEvaluator evaluator = symbols.getAccessEvaluator();
        ErrorCollector errors = ErrorCollector.create();

        // Two gates must both pass first: when allowOnlyInTesting or allowOnlyInRealTesting is
        // set, a false test check denies access even for an isSfdc caller. After that, any one of
        // the listed grants is enough.
        boolean access =
            (!allowOnlyInTesting || evaluator.isRunningTests()) &&
            (!allowOnlyInRealTesting || evaluator.isReallyRunningTests()) &&
            (
                evaluator.isSfdc()
                || (allowTesting && evaluator.isRunningTests())
                || (allowInternalSfdc && evaluator.hasInternalSfdc())
                || (allowTrustedApplications && evaluator.isTrustedApplication())
                || (allowInApexFiles && evaluator.isAccessibleSystemNamespace(((UserTypeInfo)symbols.types().current()).getNamespace()))
                || (allowPrivate && evaluator.hasPrivateApi() && evaluator.hasLocalizedTranslation())
            );

        // A denied call is reported as method-not-found, so the caller is told nothing about the
        // access rule that failed.
        if (!access) {
            errors.add(new SemanticException(
                expression,
                I18nSupport.getLabel("invalid.method.not.found", expression.getMethod().getSignature(), expression.getMethod().getDefiningType())
            ));
        }
        return errors;
    }

    public static class Builder {
        private boolean allowPrivate;
        private boolean allowInternalSfdc;
        private boolean allowTrustedApplications;
        private boolean allowInApexFiles;
        /**
         * Testing is the only grant on by default; setDisallowTesting is the only way to turn it
         * off.
         */
        private boolean allowTesting = true;
        private boolean allowOnlyInTesting;
        private boolean allowOnlyInRealTesting;

        private Builder() {}

        public SfdcOnlyValidator build() {
            return new SfdcOnlyValidator(this);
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
