package apex.jorje.services.exception;

/**
 * Base of the errors reported for a compilation unit.
 */
public class CompilationException extends RuntimeException {
    /**
     * The message is the whole reported text. ParseException puts the location in front of it.
     */
    public CompilationException(String message) {
        super(message);
    }
}
