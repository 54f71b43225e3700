/*
 * Unchecked exception that carries only a message, with no location.
 */
package apex.jorje.semantic.exception;

public class TodoException extends RuntimeException {
  public TodoException(String s) {
    super(s);
  }
}
