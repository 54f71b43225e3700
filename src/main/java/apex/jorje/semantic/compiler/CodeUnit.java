package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.ExternalDependency;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.semantic.compiler.parser.ApexParserFactory;
import apex.jorje.semantic.compiler.parser.ParserOutput;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import com.google.common.collect.ListMultimap;

/**
 * One source file on its way through the stages: its parsed node, its errors, its references and
 * its output.
 */
public class CodeUnit {
    private final ApexParser.Type parserType;
    /**
     * Holds the syntax errors after parsing, then everything validation and the additional pass
     * report, so a unit with errors here is neither referenced nor emitted.
     */
    private final ErrorCollector errors;
    private SourceFile source;
    private Compilation compilation;
    /**
     * Null until the REFERENCES stage ran on this unit without errors.
     */
    private ListMultimap<TypeInfo, ExternalDependency> references;
    /**
     * Null until the unit is emitted.
     */
    private CompilationOutput output;

    public CodeUnit(SourceFile source, ApexParser.Type parserType) {
        this.source = source;
        this.parserType = parserType;
        // Each unit collects its own errors; one unit's errors never stop another unit.
        this.errors = ErrorCollector.create();
    }

    /**
     * A unit with syntax errors becomes {@link Compilation#INVALID}, so no later stage sees a
     * partly read tree.
     */
    public void parse() {
        // Cleared so a reparse does not keep the errors of the first parse.
        errors.clear();
        // Set before parsing, so a parse that throws leaves INVALID and never the earlier tree.
        compilation = Compilation.INVALID;
        ParserOutput parserOutput = ApexParserFactory.get(parserType).parse(source);
        errors.add(parserOutput.parser.getParseErrors());
        if (errors.isEmpty()) {
            compilation = AstNodeFactory.create(source, null, parserOutput.unit);
        }
    }

    /**
     * A source without a version is compiled at the current version; it is parsed first to find
     * out and then parsed again with that version.
     */
    public boolean updateVersion() {
        // Only an unversioned source changes; true tells the caller to reparse.
        if (source.getVersion() != Version.NOT_SPECIFIED) {
            return false;
        }
        // The copy sets the namespace map explicitly so it survives the version change.
        source = source.copy()
            .setVersion(Version.CURRENT)
            .setNamespaceStructuredVersionMap(source.getNamespaceStructuredVersionMap())
            .build();
        return true;
    }

    public void reparse() {
        // Parses the current source, which after updateVersion carries the new version.
        parse();
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        compilation.traverse(visitor, scope);
    }

    public void validate(SymbolResolver symbols) {
        // Validation errors land in this unit's collector, which emit then checks.
        compilation.validate(symbols, new ValidationScope(symbols, errors));
    }

    public void additionalValidate(AstVisitor<AdditionalPassScope> visitor) {
        compilation.traverse(visitor, new AdditionalPassScope(errors));
    }

    /**
     * Only a unit without errors is emitted.
     */
    public void emit(Emitter emitter) {
        if (!errors.isEmpty() || compilation == Compilation.INVALID) {
            return;
        }
        compilation.emit(emitter);
        // One emitter serves every unit of a context, so it must be empty again after each unit.
        emitter.assertEmpty();
        // Set only for a unit that emitted, so it stays null for any unit with errors.
        output = compilation.getOutput();
    }

    public ErrorCollector getErrors() {
        return errors;
    }

    /**
     * Throws for a unit that could not be read; such a unit always has errors.
     */
    public TypeInfo getType() {
        return compilation.getType();
    }

    public SourceFile getSource() {
        return source;
    }

    public ListMultimap<TypeInfo, ExternalDependency> getReferences() {
        return references;
    }

    public void setReferences(ListMultimap<TypeInfo, ExternalDependency> references) {
        this.references = references;
    }

    public CompilationOutput getOutput() {
        return output;
    }
}
