package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

/**
 * Gates a built-in method on the compiling context. Each Builder flag adds one way in, or one
 * extra condition that must also hold. The flags are kept in a JavaSfdcOnlyAnnotation and judged
 * the same way as an annotated member's visibility.
 */
public class SfdcOnlyValidator implements BuiltInMethodValidator {

    /**
     * Built with builder defaults, this grants access only to isSfdc callers or while tests run,
     * since allowTesting starts true.
     */
    public static final SfdcOnlyValidator TESTING = builder().build();

    private final JavaSfdcOnlyAnnotation annotation;

    private SfdcOnlyValidator(Builder builder) {
        this.annotation = builder.annotation.build();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public ErrorCollector validate(SymbolResolver symbols, MethodCallExpression expression) {
        MethodInfo method = expression.getMethod();
        ErrorCollector errors = ErrorCollector.create();

        // Two gates must both pass first: when allowOnlyInTesting or allowOnlyInRealTesting is
        // set, a false test check denies access even for an isSfdc caller. After that, any one of
        // the granted ways in is enough.
        boolean access = Visibility.isMemberSfdcOnlyVisible(
            symbols.types().currentType(),
            method.getDefiningType(),
            method.getModifiers(),
            annotation,
            symbols.getAccessEvaluator()
        );

        // A denied call is reported as method-not-found, so the caller is told nothing about the
        // access rule that failed.
        if (!access) {
            errors.add(new SemanticException(
                expression,
                I18nSupport.getLabel("invalid.method.not.found", method.getSignature(), method.getDefiningType())
            ));
        }
        return errors;
    }

    public static class Builder {
        private final JavaSfdcOnlyAnnotation.Builder annotation = JavaSfdcOnlyAnnotation.builder();

        private Builder() {}

        public SfdcOnlyValidator build() {
            return new SfdcOnlyValidator(this);
        }

        public Builder setAllowPrivate() {
            annotation.setAllowPrivate();
            return this;
        }

        public Builder setAllowInternalSfdc() {
            annotation.setAllowInternalSfdc();
            return this;
        }

        public Builder setAllowTrustedApplications() {
            annotation.setAllowTrustedApplications();
            return this;
        }

        public Builder setAllowInApexFiles() {
            annotation.setAllowInApexFiles();
            return this;
        }

        /**
         * Testing is the only grant on by default; this is the only way to turn it off.
         */
        public Builder setDisallowTesting() {
            annotation.setDisallowTesting();
            return this;
        }

        public Builder setAllowOnlyInTesting() {
            annotation.setAllowOnlyInTesting();
            return this;
        }

        public Builder setAllowOnlyInRealTesting() {
            annotation.setAllowOnlyInRealTesting();
            return this;
        }
    }
}
