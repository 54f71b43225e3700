/*
 * Unchecked error for a branch that validation should make unreachable; the no-argument form
 * carries a fixed default message.
 */
package apex.jorje.semantic.exception;

public class UnexpectedCodePathException extends RuntimeException {
    public UnexpectedCodePathException() {
        super("We should have been prevented from going here through validation or other means.");
    }

    public UnexpectedCodePathException(String msg) {
        super(msg);
    }
}
