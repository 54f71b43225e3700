/*
 * Declares the lookups the compiler hands off to its environment. These resolve type names, Vf and
 * Aura components, flow interviews and SObjects into TypeInfo; map a URL string to a page
 * reference; and check label fields. The provider is also told of each parsed CodeUnit. The type
 * lookups take the caller's SymbolResolver, so an implementation can resolve names in that
 * context.
 */
package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * This API is for the entity lookups the compiler needs, such as types, components, pages and labels.
 */
public interface SymbolProvider {
    void reportParsed(CodeUnit unit);

    TypeInfo find(SymbolResolver tables, String qualifiedName);

    TypeInfo fetch(SymbolResolver tables, String name);

    TypeInfo getVfComponentType(SymbolResolver tables, Namespace namespace, String tagName);

    TypeInfo getAuraComponentType(SymbolResolver tables, Namespace namespace, String tagName);

    TypeInfo getFlowInterviewType(SymbolResolver tables, Namespace namespace, String name);

    TypeInfo getSObjectType(SymbolResolver tables, String qualifiedName);

    String getPageReference(String urlString);

    boolean hasLabelField(Namespace namespace, String value);
}
