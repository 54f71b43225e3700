/*
 * Common view of a variable: its name, type, modifiers, kind and its slot in an EmitContext.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.semantic.ast.context.EmitContext;

public interface Variable {

  String getName();

  TypeInfo getType();

  Modifiers getModifiers();

  boolean isInstance();

  boolean hasAccessor();

  int getPosition(EmitContext ctx);

}
