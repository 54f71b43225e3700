package apex.jorje.semantic.compiler;

import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.semantic.symbol.resolver.CompilerService;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.resolver.SymbolResolverImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Compiles the sources of one input together, one unit per source, against one resolver. Every
 * unit finishes a stage before any unit starts the next, since each stage needs what the previous
 * one found in all units. Compilers share the stage visitors, so run one compilation at a time.
 */
public class ApexCompiler implements CompilerService {
    private final CompilationInput input;
    private final SymbolResolver symbolResolver;
    private final List<CodeUnit> codeUnits;
    /**
     * Swapped for a fresh one while an attached source runs its stages.
     */
    private CompilerContext context;
    /**
     * The last stage started; every unit has finished it unless it is still running.
     */
    private CompilerStage stage;

    public ApexCompiler(CompilationInput input) {
        this.input = input;
        // The resolver gets this compiler as its service, so it can attach further sources while a
        // stage runs.
        this.symbolResolver = new SymbolResolverImpl(this);
        this.context = new CompilerContext(symbolResolver, input.getAdditionalPassVisitor());
        this.codeUnits = new ArrayList<>();
        // Units follow the input's source order, and every stage visits them in that order.
        for (Map.Entry<SourceFile, ApexParser.Type> source : input.getSources().entrySet()) {
            codeUnits.add(new CodeUnit(source.getKey(), source.getValue()));
        }
        // The first compile starts at the stage after WAITING.
        this.stage = CompilerStage.WAITING;
    }

    /**
     * Runs the stages after the one already reached, up to and including the target; a later call
     * with a later target goes on from there.
     *
     * @return the code units, in the order of the input's sources
     */
    public List<CodeUnit> compile(CompilerStage target) {
        // A target at or before the stage already reached runs nothing and only returns the units.
        for (CompilerStage next = stage.getNext(); next != null && next.compareTo(target) <= 0; next = next.getNext()) {
            // Recorded before the units run, so a source attached meanwhile is taken through this
            // stage as well. If an unchecked exception escapes, the stage still counts as reached.
            stage = next;
            // A source attached while this stage runs has already been through it.
            for (CodeUnit unit : ImmutableList.copyOf(codeUnits)) {
                run(next, unit);
            }
        }
        return getCodeUnits();
    }

    /**
     * A compilation error thrown out of a stage becomes an error of the unit.
     */
    private void run(CompilerStage stage, CodeUnit unit) {
        try {
            stage.getOperation().invoke(context, unit);
        } catch (CompilationException e) {
            // Other exceptions are not caught and end the whole compile.
            unit.getErrors().add(e);
        }
    }

    /**
     * Attached sources come after the input's sources.
     */
    public List<CodeUnit> getCodeUnits() {
        return Collections.unmodifiableList(codeUnits);
    }

    public CompilationInput getInput() {
        return input;
    }

    public CompilerContext getCompilerContext() {
        return context;
    }

    /**
     * Compiles the content as a named unit described by the source file, in a context of its own,
     * up to the stage the compilation has reached (at least PARSE); from then on it goes through
     * the remaining stages with the other units.
     *
     * @return its top-level type, or null when the content has errors
     */
    @Override
    public TypeInfo attachAdditionalSource(SymbolResolver symbolResolver, SourceFile sourceFile, String content) {
        // The copy sets the namespace map explicitly, so the new unit resolves names like the file
        // it came from.
        CodeUnit unit = new CodeUnit(
            sourceFile.copy()
                .setBody(content)
                .setNamespaceStructuredVersionMap(sourceFile.getNamespaceStructuredVersionMap())
                .build(),
            ApexParser.Type.NAMED);
        CompilerContext previous = context;
        // A fresh context keeps the new unit's type stack, locals and emitter apart from the unit
        // whose stage asked for it.
        context = new CompilerContext(symbolResolver, input.getAdditionalPassVisitor());
        try {
            // The do-while runs PARSE even while the compilation is still WAITING.
            CompilerStage next = CompilerStage.PARSE;
            do {
                run(next, unit);
                next = next.getNext();
            } while (next != null && next.compareTo(stage) <= 0);
        } finally {
            // Restored even when a stage throws, so the outer units go on with their own context.
            context = previous;
        }
        // Added only now; the copy the running stage iterates over does not include it, so it is
        // not run twice.
        codeUnits.add(unit);
        // getType throws for a unit that could not be read, so errors are checked first.
        return unit.getErrors().isEmpty() ? unit.getType() : null;
    }
}
