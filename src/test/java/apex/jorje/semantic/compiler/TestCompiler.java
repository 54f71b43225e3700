/*
 * Builds a CompilationInput that uses StubSymbolProvider with its bundled schema,
 * StubAccessEvaluator and StubQueryValidator, and adds each resource as a source. compile builds
 * that input and runs ApexCompiler to the requested stage, and assertNoErrors fails with every
 * message of the first unit that has errors. Each input call creates a new StubSymbolProvider,
 * which matters because that provider removes platform sources once it has attached them and so
 * must not be shared between compilations.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.common.util.FileUtil;
import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.stubs.StubAccessEvaluator;
import apex.jorje.stubs.StubQueryValidator;
import apex.jorje.stubs.StubSymbolProvider;

import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Compiles test resources the way example/Compile.java compiles files: against the org stand-in
 * of stubs/, a .apex resource as an anonymous block, the others as named units.
 */
final class TestCompiler {
    private TestCompiler() {}

    /**
     * The builder is returned unbuilt so a caller can swap in another part before calling build,
     * as AttachSourceTest does with the symbol provider.
     */
    static CompilationInput.Builder input(String... resources) throws IOException {
        CompilationInput.Builder input = CompilationInput.builder()
            .setSymbolProvider(new StubSymbolProvider(StubSymbolProvider.SCHEMA))
            .setAccessEvaluator(new StubAccessEvaluator())
            .setQueryValidator(new StubQueryValidator());
        for (String resource : resources) {
            // The file extension alone picks the parser, so a ".apex" resource becomes an
            // anonymous block and anything else, such as ".cls" or ".trigger", becomes a named
            // unit.
            input.addSource(source(resource),
                resource.endsWith(".apex") ? ApexParser.Type.ANONYMOUS : ApexParser.Type.NAMED);
        }
        return input;
    }

    static SourceFile source(String resource) {
        // Only the body is set, so the source carries no namespace.
        return SourceFile.builder().setBody(FileUtil.INSTANCE.readFile(resource)).build();
    }

    static List<CodeUnit> compile(CompilerStage stage, String... resources) throws IOException {
        return new ApexCompiler(input(resources).build()).compile(stage);
    }

    static void assertNoErrors(List<CodeUnit> units) {
        for (CodeUnit unit : units) {
            // The failure message lists each error message of the unit, one per line.
            assertTrue(errors(unit), unit.getErrors().isEmpty());
        }
    }

    static String errors(CodeUnit unit) {
        StringBuilder text = new StringBuilder();
        for (CompilationException error : unit.getErrors().get()) {
            text.append(error.getMessage()).append('\n');
        }
        return text.toString();
    }
}
