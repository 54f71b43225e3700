package apex.jorje.semantic.ast.expression;

/**
* The type of identifier.
*/
public enum IdentifierType {
  /**
  * Accessing a variable.
  */
  VARIABLE,
  /**
  * Accessing a type.
  */
  TYPE_REF,
  /**
  * Implicit reference to the current instance.
  */
  IMPLICIT_THIS,
  /**
   * The trailing semicolon lets new constants be appended without touching the last one.
   */
  ;
}
