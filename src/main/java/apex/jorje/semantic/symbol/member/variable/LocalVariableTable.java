/*
 * Contract for a stack of local-variable scopes: name resolution, adding with duplicate checks,
 * scope push and pop, and the lazy-declaration switch.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.exception.ErrorCollector;

public interface LocalVariableTable {

	LocalInfo get(String name);

	LocalInfo lookup(String name, Loc location);

	void push(LocalVariableScope localVariables);

	void pop();

	int numberOfScopes();

	void add(ErrorCollector errors, LocalInfo localVariable);

	LocalVariableScope peek();

	void setAllowLazyDeclaration(boolean lazy);

	void clearAllowLazyDeclaration();

	boolean allowLazyDeclaration();
}
