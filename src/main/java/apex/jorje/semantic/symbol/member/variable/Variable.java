/*
 * A member with a value type that a VariableVisitor can handle along with a load context.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface Variable extends Member {
    TypeInfo getType();

    <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context);
}
