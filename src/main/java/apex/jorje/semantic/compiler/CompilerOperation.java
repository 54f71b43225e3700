package apex.jorje.semantic.compiler;

/**
 * The work of one compiler stage, run on one code unit at a time.
 */
public interface CompilerOperation {
    /**
     * A CompilationException thrown here becomes an error of this unit only, and the remaining
     * units still run the stage.
     */
    void invoke(CompilerContext context, CodeUnit codeUnit);
}
