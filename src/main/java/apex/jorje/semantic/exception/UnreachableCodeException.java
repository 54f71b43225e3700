/*
 * Unchecked exception for a code path that validation should already have ruled out.
 */
package apex.jorje.semantic.exception;

public class UnreachableCodeException extends RuntimeException {
    public UnreachableCodeException() {
        super("We should have been prevented from going here through validation or other means.");
    }
}
