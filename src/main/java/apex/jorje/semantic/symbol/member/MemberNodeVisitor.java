/*
 * Visitor over the two member kinds, variables and methods, returning a T from each visit.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;

public interface MemberNodeVisitor<T> {
    T visit(Variable variable);
    T visit(MethodInfo method);

    /**
     * Default sends both visit overloads to one abstract _default, so a subclass only overrides
     * the member kinds it handles differently.
     */
    abstract class Default<T> implements MemberNodeVisitor<T> {
        public abstract T _default(Member node);

        @Override
        public T visit(Variable variable) {
            return _default(variable);
        }

        @Override
        public T visit(MethodInfo dispatcher) {
            return _default(dispatcher);
        }
    }
}
