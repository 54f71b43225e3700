/*
 * Read-only view of a declared parameter: its resolved type, modifiers and name identifier.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface ParameterDeclaration extends AstNode {
    TypeInfo getTypeInfo();

    Modifiers getModifiers();

    Identifier getName();
}
