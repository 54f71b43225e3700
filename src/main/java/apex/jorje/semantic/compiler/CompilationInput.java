package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a caller hands to the compiler: the sources, each read as a named unit or as an anonymous
 * block, and the org's symbol provider, access evaluator and query validator, all three
 * required. The additional pass visitor is optional.
 */
public class CompilationInput {
    private final Map<SourceFile, ApexParser.Type> sources;
    private final SymbolProvider symbolProvider;
    private final AccessEvaluator accessEvaluator;
    private final QueryValidator queryValidator;
    /**
     * May be null; the compiler then has no additional pass.
     */
    private final AstVisitor<AdditionalPassScope> additionalPassVisitor;

    private CompilationInput(Builder builder) {
        // A copy, so later builder calls do not change a built input; LinkedHashMap keeps the
        // order sources were added in.
        sources = Collections.unmodifiableMap(new LinkedHashMap<>(builder.sources));
        symbolProvider = builder.symbolProvider;
        accessEvaluator = builder.accessEvaluator;
        queryValidator = builder.queryValidator;
        additionalPassVisitor = builder.additionalPassVisitor;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * In the order they were added; the compiler's code units keep this order.
     */
    public Map<SourceFile, ApexParser.Type> getSources() {
        return sources;
    }

    public SymbolProvider getSymbolProvider() {
        return symbolProvider;
    }

    public AccessEvaluator getAccessEvaluator() {
        return accessEvaluator;
    }

    public QueryValidator getQueryValidator() {
        return queryValidator;
    }

    public AstVisitor<AdditionalPassScope> getAdditionalPassVisitor() {
        return additionalPassVisitor;
    }

    public static class Builder {
        private final Map<SourceFile, ApexParser.Type> sources = new LinkedHashMap<>();
        private SymbolProvider symbolProvider;
        private AccessEvaluator accessEvaluator;
        private QueryValidator queryValidator;
        private AstVisitor<AdditionalPassScope> additionalPassVisitor;

        /**
         * Inputs are made only through builder().
         */
        private Builder() {}

        /**
         * NAMED for a class, interface, enum or trigger; ANONYMOUS for an anonymous block, of which
         * one compilation holds at most one.
         */
        public Builder addSource(SourceFile source, ApexParser.Type type) {
            // Keyed by SourceFile: adding an equal source again replaces its parser type and keeps
            // its first position.
            sources.put(source, type);
            return this;
        }

        public Builder setSymbolProvider(SymbolProvider symbolProvider) {
            this.symbolProvider = symbolProvider;
            return this;
        }

        public Builder setAccessEvaluator(AccessEvaluator accessEvaluator) {
            this.accessEvaluator = accessEvaluator;
            return this;
        }

        public Builder setQueryValidator(QueryValidator queryValidator) {
            this.queryValidator = queryValidator;
            return this;
        }

        public Builder setAdditionalPassVisitor(AstVisitor<AdditionalPassScope> additionalPassVisitor) {
            this.additionalPassVisitor = additionalPassVisitor;
            return this;
        }

        /**
         * Each build copies the sources, so one builder can make several inputs that never share a
         * map.
         */
        public CompilationInput build() {
            return new CompilationInput(this);
        }
    }
}
