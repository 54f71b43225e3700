/*
 * Scoped lookup and registration of local variables by name, with scopes opened and closed in
 * nested order.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.data.ast.Identifier;

public interface VariableTable {

    public VariableInfo lookup(String name);

    public VariableInfo lookup(Identifier name);

    public void pushScope();

    public void popScope();


    public void add(VariableInfo variable);
}
