import apex.jorje.data.Loc;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.CompilerStage;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.services.exception.ParseException;
import apex.jorje.stubs.StubAccessEvaluator;
import apex.jorje.stubs.StubQueryValidator;
import apex.jorje.stubs.StubSymbolProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Compiles Apex files against the org stand-in of stubs/ and writes their class files:
 * java -cp CLASSPATH example/Compile.java [-d DIR] [--stage NAME] Foo.cls Bar.trigger Baz.apex
 * A .apex file is an anonymous block (at most one a run); .cls and .trigger files are named units.
 * Errors are printed as file:line:column: message; the exit status is 1 when there are any.
 */
public class Compile {
    /**
     * Options and file names can be mixed in any order; every argument that is not -d or --stage
     * is taken as a source file.
     */
    public static void main(String[] args) throws IOException {
        Path out = Paths.get("out");
        CompilerStage stage = CompilerStage.EMIT;
        List<Path> files = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-d")) {
                // The pre-increment takes the next argument as the value, so the loop does not see
                // it again as a file.
                out = Paths.get(args[++i]);
            } else if (args[i].equals("--stage")) {
                // The name is upper-cased before valueOf, so "--stage emit" selects EMIT; a name
                // with no matching constant throws IllegalArgumentException.
                stage = CompilerStage.valueOf(args[++i].toUpperCase());
            } else {
                files.add(Paths.get(args[i]));
            }
        }

        CompilationInput.Builder input = CompilationInput.builder()
            .setSymbolProvider(new StubSymbolProvider(StubSymbolProvider.SCHEMA))
            .setAccessEvaluator(new StubAccessEvaluator())
            .setQueryValidator(new StubQueryValidator());
        for (Path file : files) {
            String name = file.getFileName().toString();
            // The unit name is the file name without its last extension, e.g. Foo.cls gives Foo
            // and a.b.cls gives a.b.
            SourceFile source = SourceFile.builder()
                .setName(name.substring(0, name.lastIndexOf('.')))
                .setBody(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                .build();
            // Only the .apex suffix selects an anonymous block; .trigger, .cls and any other
            // suffix are parsed as named units.
            input.addSource(source, name.endsWith(".apex") ? ApexParser.Type.ANONYMOUS : ApexParser.Type.NAMED);
        }

        List<CodeUnit> units = new ApexCompiler(input.build()).compile(stage);
        boolean failed = false;
        // The units after the files' own are platform classes the stand-in attached.
        for (int i = 0; i < files.size(); i++) {
            // Unit i is reported against files.get(i), so this relies on the files' own units
            // coming back first and in the order they were added.
            for (CompilationException error : units.get(i).getErrors().get()) {
                System.err.println(files.get(i) + ":" + describe(error));
                failed = true;
            }
            // A unit with errors is still written when it has output, so a failed run can leave
            // class files behind.
            if (units.get(i).getOutput() != null) {
                write(out, units.get(i).getOutput());
            }
        }
        System.exit(failed ? 1 : 0);
    }

    /**
     * Only semantic and parse errors carry a location. Others, and errors whose location is
     * synthetic, print as "Foo.cls: message" instead of "Foo.cls:3:14: message".
     */
    private static String describe(CompilationException error) {
        Loc loc = null;
        String message = error.getMessage();
        if (error instanceof SemanticException) {
            loc = ((SemanticException) error).getLoc();
            message = ((SemanticException) error).getError();
        } else if (error instanceof ParseException) {
            loc = ((ParseException) error).getLoc();
            message = ((ParseException) error).getError();
        }
        if (loc instanceof Loc.RealLoc) {
            return ((Loc.RealLoc) loc).line + ":" + ((Loc.RealLoc) loc).column + ": " + message;
        }
        return " " + message;
    }

    /**
     * Each class file is named by its type's byte code name, e.g. out/Foo.class, out/Foo$Inner.class.
     */
    private static void write(Path out, CompilationOutput output) throws IOException {
        // Files.write replaces any class file already there. createDirectories does nothing when
        // the folder exists, so calling it for every file is harmless.
        Path file = out.resolve(output.getType().getByteCodeName() + ".class");
        Files.createDirectories(file.getParent());
        Files.write(file, output.getBytes());
        System.out.println(file);
        // Inner outputs are written recursively, so types nested at any depth each get their own
        // file.
        for (CompilationOutput inner : output.getInnerOutputs()) {
            write(out, inner);
        }
    }
}
