/*
 * Unchecked error whose message starts with a source location, taken directly or from an AST node.
 */
package apex.jorje.semantic.exception;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;

public class CompilationException extends RuntimeException {
  public CompilationException(AstNode node, String message) {
    this(node.getLoc(), message);
  }

  public CompilationException(Loc loc, String message) {
    super(loc.toString() + message);
  }
}
