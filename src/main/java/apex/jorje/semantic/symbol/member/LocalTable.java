/*
 * Contract for a stack of nested local-variable scopes, with name lookup, scope push and pop, and
 * adding to the innermost scope.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.data.ast.Identifier;

public interface LocalTable {

    LocalInfo lookup(String name);

    LocalInfo lookup(Identifier name);

    void pushScope();

    void popScope();

    int scopesSize();

    void add(LocalInfo variable);
}
