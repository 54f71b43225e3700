/*
 * Contract for resolving type names, methods and variables during semantic analysis, plus the
 * registry of compiled types and the per-compilation state (type stack, local variable table,
 * static context, field position) that lookups read. Types are registered with add and then found
 * by the lookup and fetch methods. lookupVariableInfo's result depends on which type is current on
 * the types() stack.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.member.FieldPosition;
import apex.jorje.semantic.symbol.member.MethodInfo;
import apex.jorje.semantic.symbol.member.Signature;
import apex.jorje.semantic.symbol.member.StaticContext;
import apex.jorje.semantic.symbol.member.Variable;
import apex.jorje.semantic.symbol.member.VariableTable;
import apex.jorje.semantic.symbol.type.CompilationUnitTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeStack;

public interface SymbolResolver {
  TypeInfo lookupTypeInfo(TypeInfo parent, String type);

  TypeInfo lookupTypeInfo(Optional<TypeRef> typeRef);

  TypeInfo lookupTypeInfo(TypeRef typeRef);

  TypeInfo fetchTypeInfo(String name);

  MethodInfo lookupMethodInfo(TypeInfo input, Signature signature);

  Variable lookupVariableInfo(TypeInfo current, String name);

  void add(CompilationUnitTypeInfo typeInfo);

  TypeStack<CompilationUnitTypeInfo> types();

  VariableTable variables();

  StaticContext staticContext();

  FieldPosition fieldPosition();
}
