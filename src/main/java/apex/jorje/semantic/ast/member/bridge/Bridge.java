/*
 * Pairs a test of whether a method needs a generated forwarding method with the factory that
 * builds that method.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

interface Bridge {
  boolean required(SymbolResolver symbols, MethodInfo method);

  Method create(MethodInfo method);
}
