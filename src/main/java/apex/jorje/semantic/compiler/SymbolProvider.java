/*
 * Supplies type information to symbol resolution: it is told of each parsed code unit, looks types
 * up by fully qualified name, and yields component and flow interview types per namespace.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface SymbolProvider {
    void reportParsed(CodeUnit unit);

    TypeInfo find(SymbolResolver parent, String fqn);
    TypeInfo fetch(SymbolResolver parent, String fqn);

    TypeInfo getVfComponentType(SymbolResolver symbols, Namespace ns, String name);
    TypeInfo getAuraComponentType(SymbolResolver symbols, Namespace ns, String name);
    TypeInfo getFlowInterviewType(SymbolResolver symbols, Namespace ns, String name);
}
