/*
 * Scoped lookup and registration of local variables, with explicit scope push and pop.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.data.ast.Identifier;

public interface VariableTable {

  VariableInfo lookup(String name);

  VariableInfo lookup(Identifier name);

  void pushScope();

  void popScope();

  void add(VariableInfo variable);

}
