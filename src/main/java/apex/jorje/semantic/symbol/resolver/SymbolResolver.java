/*
 * Declares the lookups used during semantic analysis. It resolves type names given as identifiers,
 * strings, type references or byte-code names, and finds variables, static variables and methods
 * against a type. It also registers compiled code units and exposes the compiler's shared type
 * stack, variable tables and input services such as the symbol provider and access evaluator.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeNameParser;

import java.util.List;

public interface SymbolResolver {

    /**
     * In the implementation shown, this picks which rule order later name lookups use, and the
     * choice stays until it is changed again.
     */
    void setUseMethodTypeResolutionRules(boolean enable);

    /**
     * Resolves by exact-case byte-code name, resolving any type arguments recursively, rather than
     * through the case-insensitive name rules.
     */
    TypeInfo fetchTypeInfo(TypeNameParser.TypeName typeName);

    TypeInfo fetchTypeInfo(String byteCodeName);

    TypeInfo lookupTypeInfoIdentifiers(List<Identifier> names);

    // TODO: This takes in a list of strings but lowercases them and
    // ignores the case.  Is this right?  If so, shouldn't it take
    // in a list of lower-case strings?
    TypeInfo lookupTypeInfo(List<String> names);

    TypeInfo lookupTypeInfo(String... names);

    Variable lookupVariableInfo(IdentifierContext context, TypeInfo type, Identifier name);

    List<Variable> lookupVariableInfo(IdentifierContext context, TypeInfo type, List<Identifier> fullName);

    VariableResolver.StaticResult lookupStaticVariableInfo(List<Identifier> names);

    MethodInfo lookupMethodInfo(IdentifierContext context, TypeInfo type, Signature signature);

    TypeInfo lookupTypeInfo(TypeRef typeRef);

    /**
     * Resolves by the lookup name the internal type carries, using the same name rules.
     */
    TypeInfo lookupTypeInfo(InternalTypeInfo indexName);

    void add(CodeUnitDetails codeUnit);

    // Note that this takes in a lowercase name
    TypeInfo get(String fullNameLower);

    TypeStack types();

    LocalVariableTable variables();

    StaticContext staticContext();

    FieldContext fields();

    SymbolProvider getSymbolProvider();

    AccessEvaluator getAccessEvaluator();

    QueryValidator getQueryValidator();

    CompilerService getCompilerService();

    /**
     * The result depends on the type currently on the type stack as well as on the given type and
     * name.
     */
    TriggerVariable getTriggerVariable(TypeInfo type, String name);

    /**
     * Returns a System.Label type whose fields are tied to the given namespace, built once per
     * namespace and then reused.
     */
    TypeInfo getLabelTypeInfo(Namespace namespace);

}
