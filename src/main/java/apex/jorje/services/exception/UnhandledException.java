package apex.jorje.services.exception;

/**
 * Wraps an unexpected failure, such as an I/O error, that the caller cannot recover from.
 */
public class UnhandledException extends RuntimeException {
    public UnhandledException(String message, Throwable cause) {
        // The cause is kept so the underlying failure and its stack trace stay reachable.
        super(message, cause);
    }
}
