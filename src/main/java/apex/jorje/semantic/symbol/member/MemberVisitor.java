/*
 * Visitor over members, with one overload for variables and one for methods, returning a result
 * type T chosen by the caller.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;

public interface MemberVisitor<T> {
    T visit(Variable var);

    T visit(MethodInfo method);
}
