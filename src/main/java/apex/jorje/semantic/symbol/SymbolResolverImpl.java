/*
 * Resolves type names by lowercasing each dotted part and running the part list through the rule
 * group for that part count, taking the first non-null answer. Compiled types registered through
 * add are indexed by exact and by lowercased bytecode name. find, fetchTypeInfo and the rules
 * check these maps first and fall back to the compilation input's symbol provider when one is
 * present. The resolver also owns the type stack, variable table, static context and field
 * position, which the rules and lookupVariableInfo read to decide what the current and enclosing
 * types and the locals are.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.Version;
import apex.jorje.semantic.symbol.member.FieldPosition;
import apex.jorje.semantic.symbol.member.MethodInfo;
import apex.jorje.semantic.symbol.member.Signature;
import apex.jorje.semantic.symbol.member.StaticContext;
import apex.jorje.semantic.symbol.member.Variable;
import apex.jorje.semantic.symbol.member.VariableInfo;
import apex.jorje.semantic.symbol.member.VariableTable;
import apex.jorje.semantic.symbol.member.VariableTableImpl;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.CompilationUnitTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeStackImpl;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public class SymbolResolverImpl implements SymbolResolver {
  /**
   * Indexed by part count minus one: a name with n dotted parts uses the group at index n-1, and
   * lookupTypeInfo(List) tries that group's rules in the listed order. Order is therefore
   * priority: a one-part scalar or void name resolves before any inner-class or namespace rule is
   * tried, and a two-part name is tried as an inner class in the current namespace before it is
   * tried as a namespace plus a top-level type.
   */
  private static final List<TypeNameResolutionGroup> TYPE_NAME_RULES =
      ImmutableList.of(
          new TypeNameResolutionGroup(
              1,
              new SymbolResolverRules.NamedScalarOrVoid(),
              new SymbolResolverRules.Exception(),
              new SymbolResolverRules.InnerClassOfCurrentClass(),
              new SymbolResolverRules.InnerClassOfEnclosingClass(),
              new SymbolResolverRules.ParametricType(),
              new SymbolResolverRules.InnerClassOfParentClass(),
              new SymbolResolverRules.TopLevelUDTInSameNamespace(),
              new SymbolResolverRules.SystemNamespace(),
              new SymbolResolverRules.SchemaNamespace()),
          new TypeNameResolutionGroup(
              2,
              new SymbolResolverRules.VFComponentType(),
              new SymbolResolverRules.AuraComponentType(),
              new SymbolResolverRules.DynamicProviderType(),
              new SymbolResolverRules.InnerClassInSameNamespace(),
              new SymbolResolverRules.NamespaceAndTopLevelUDT()
          ),
          new TypeNameResolutionGroup(
              3,
              new SymbolResolverRules.PreV148SystemSystemException(),
              new SymbolResolverRules.VFComponentType3(),
              new SymbolResolverRules.AuraComponentType3(),
              new SymbolResolverRules.DynamicProviderType3(),
              new SymbolResolverRules.NamespaceOuterInner(),
              new SymbolResolverRules.GlobalModuleOuter()
          ),
          new TypeNameResolutionGroup(
              4,
              new SymbolResolverRules.GlobalModuleOuterInner(),
              new SymbolResolverRules.FlowInterview()
          )
      );

  /**
   * Lowercases an identifier's value so rule lookups compare case-insensitively against lowercased
   * keys.
   */
  private static final Function<Identifier, String> IDENTIFIER_TO_LOWER_NAME = new Function<Identifier, String>() {
    @Override
    public String apply(Identifier name) {
      return name.value.toLowerCase();
    }
  };
  private final CompilationInput input;
  /**
   * Every type passed to add, kept in insertion order and returned by compiledTypes().
   */
  private final List<CompilationUnitTypeInfo> compiledTypes;
  /**
   * Keyed by exact bytecode name; read by fetchTypeInfo, which expects a fully resolved,
   * case-sensitive name.
   */
  private final Map<String, CompilationUnitTypeInfo> compiledTypesByName;
  /**
   * Keyed by lowercased bytecode name; backs find and findCompiledType, which both take lowercase
   * names.
   */
  private final Map<String, CompilationUnitTypeInfo> compiledTypesByLowerName;
  /**
   * Stack of types being compiled. Rules call current() on it and dereference the result, so a
   * one-part name that gets past the first two rules needs a current type pushed here.
   */
  private final TypeStackImpl<CompilationUnitTypeInfo> types;
  private final VariableTable variables;
  private final StaticContext staticContext;
  private final FieldPosition fieldPosition;

  public SymbolResolverImpl(CompilationInput input) {
    this.input = input;
    this.compiledTypes = Lists.newArrayList();
    this.compiledTypesByName = Maps.newHashMap();
    this.compiledTypesByLowerName = Maps.newHashMap();
    this.types = new TypeStackImpl<>();
    this.variables = new VariableTableImpl();
    this.staticContext = new StaticContext();
    this.fieldPosition = new FieldPosition();
  }

  CompilationInput getCompilationInput() {
    return input;
  }

  /**
   * Builds the lowercased part list from the parent's dotted apex name plus typeName, e.g. parent
   * 'Outer.Mid' with 'Leaf' gives [outer, mid, leaf], which the three-part group resolves. A null
   * parent gives a one-part list. Lists longer than four parts have no group, so the get call in
   * the rule lookup throws IndexOutOfBoundsException.
   */
  public TypeInfo lookupTypeInfo(TypeInfo parent, String typeName) {
    List<String> names = parent == null
        ? ImmutableList.of(typeName.toLowerCase())
        : ImmutableList.<String>builder().addAll(
            Splitter.on(".").split(parent.getApexName().toLowerCase())).add(typeName.toLowerCase())
            .build();
    return lookupTypeInfo(names);
  }

  /**
   * An absent type reference resolves to null instead of failing.
   */
  public TypeInfo lookupTypeInfo(Optional<TypeRef> type) {
    return type.match(new Optional.MatchBlock<TypeRef, TypeInfo>() {
      @Override
      public TypeInfo _case(Optional.Some<TypeRef> x) {
        return lookupTypeInfo(x.value);
      }

      @Override
      public TypeInfo _case(Optional.None<TypeRef> x) {
        return null;
      }
    });
  }

  /**
   * Class references resolve their lowercased dotted name through the rule groups; array
   * references become a list type wrapping the recursively resolved element type.
   */
  public TypeInfo lookupTypeInfo(TypeRef typeRef) {
    return typeRef.match(new TypeRef.MatchBlock<TypeInfo>() {
      @Override
      public TypeInfo _case(TypeRef.ClassTypeRef typeRef) {
        // Lists.transform returns a lazy view, so each part is lowercased when a rule reads it.
        final TypeInfo type = lookupTypeInfo(Lists.transform(typeRef.className, IDENTIFIER_TO_LOWER_NAME));
        return typeRef.typeArguments.match(new Optional.MatchBlock<List<TypeRef>, TypeInfo>() {
          @Override
          public TypeInfo _case(Optional.Some<List<TypeRef>> x) {

            // Each type argument is resolved by a recursive call, so nested generic arguments
            // resolve the same way; the view is lazy, so resolution runs each time an element is
            // read.
            List<TypeInfo> types = Lists.transform(x.value, new Function<TypeRef, TypeInfo>() {
              @Override
              public TypeInfo apply(TypeRef typeRef) {
                return lookupTypeInfo(typeRef);
              }
            });
            // The generic type takes its source location from the first part of the class name.
            return GenericTypeInfoFactory.create(typeRef.className.get(0).loc, type, types);
          }

          @Override
          public TypeInfo _case(Optional.None<List<TypeRef>> x) {
            return type;
          }
        });
      }

      @Override
      public TypeInfo _case(TypeRef.ArrayTypeRef typeRef) {
        return new CollectionTypeInfo.ListTypeInfoImpl(lookupTypeInfo(typeRef.heldType));
      }

    });
  }

  /**
   * Fetches the type info for a type name that is fully resolved and case sensitive.
   * Checks the compiled types first, then the built-in types, then the symbol provider.
   */
  public TypeInfo fetchTypeInfo(String fullName) {
    TypeInfo typeInfo = compiledTypesByName.get(fullName);
    if (typeInfo != null) {
      return typeInfo;
    }
    typeInfo = ApexTypeInfo.TYPES_BY_FULL_NAME.get(fullName);
    if (typeInfo != null) {
      return typeInfo;
    }
    // Without a symbol provider, a name that is neither compiled nor built-in resolves to null.
    if (getCompilationInput().getSymbolProvider() != null) {
      return getCompilationInput().getSymbolProvider().fetch(this, fullName);
    }
    return null;
  }

  /**
   * Virtual methods are searched first, so a match there wins over one in methods(); null means
   * neither table matched.
   */
  public MethodInfo lookupMethodInfo(TypeInfo type, Signature signature) {
    MethodInfo methodInfo = type.virtualMethods().getApproximate(signature);
    if (methodInfo == null) {
      methodInfo = type.methods().getApproximate(signature);
    }
    return methodInfo;
  }

  /**
   * Locals from the variable table shadow fields, but only when the queried type is the very
   * instance on top of the type stack (reference comparison). Any other type is searched by its
   * fields alone.
   */
  public Variable lookupVariableInfo(TypeInfo type, String name) {
    if (type == types().current()) {
      VariableInfo variableInfo = variables.lookup(name);
      if (variableInfo != null) {
        return variableInfo;
      }
    }
    return type.fields().get(name);
  }

  /**
   * The assert rejects a second type whose bytecode name differs only in case. With assertions
   * off, the later type replaces the earlier one in both maps while the list keeps both.
   */
  public void add(CompilationUnitTypeInfo typeInfo) {
    compiledTypes.add(typeInfo);
    assert !compiledTypesByLowerName.containsKey(typeInfo.getByteCodeName().toLowerCase());
    compiledTypesByLowerName.put(typeInfo.getByteCodeName().toLowerCase(), typeInfo);
    compiledTypesByName.put(typeInfo.getByteCodeName(), typeInfo);
  }

  /**
   * Narrows the interface's return type to the implementation class.
   */
  public TypeStackImpl<CompilationUnitTypeInfo> types() {
    return types;
  }

  public VariableTable variables() {
    return variables;
  }

  public StaticContext staticContext() {
    return staticContext;
  }

  public FieldPosition fieldPosition() {
    return fieldPosition;
  }

  List<CompilationUnitTypeInfo> compiledTypes() {
    return compiledTypes;
  }

  /**
   * Picks the group by part count and returns the first non-null rule result, or null when every
   * rule in the group declines. The second assert checks that TYPE_NAME_RULES is ordered so the
   * group at index n-1 handles n parts.
   */
  private TypeInfo lookupTypeInfo(List<String> names) {
    assert names.size() > 0;
    TypeNameResolutionGroup group = TYPE_NAME_RULES.get(names.size() - 1);
    assert group.numParts == names.size();
    for (TypeNameResolutionRule rule : group.rules) {
      TypeInfo typeInfo = rule.lookup(this, names);
      if (typeInfo != null) {
        return typeInfo;
      }
    }
    return null;
  }

  /**
   * Resolves a lowercase full name against compiled types, then the symbol provider. Unlike
   * fetchTypeInfo, it does not consult the built-in ApexTypeInfo.TYPES_BY_FULL_NAME table.
   */
  TypeInfo find(String lowerCaseFullName) {
    assert lowerCaseFullName.equals(lowerCaseFullName.toLowerCase());
    TypeInfo typeInfo = compiledTypesByLowerName.get(lowerCaseFullName);
    if (typeInfo != null) {
      return typeInfo;
    }
    if (getCompilationInput().getSymbolProvider() != null) {
      return getCompilationInput().getSymbolProvider().find(this, lowerCaseFullName);
    }
    return null;
  }

  /**
   * Only class references can name a compiled type; array references yield null.
   */
  CompilationUnitTypeInfo findCompiledType(TypeRef typeRef) {
    return typeRef.match(new TypeRef.MatchBlock<CompilationUnitTypeInfo>() {
      @Override
      public CompilationUnitTypeInfo _case(TypeRef.ClassTypeRef typeRef) {
        return findCompiledType(typeRef.className);
      }

      @Override
      public CompilationUnitTypeInfo _case(TypeRef.ArrayTypeRef typeRef) {
        return null;
      }
    });
  }

  /**
   * Joins the lowercased parts with dots, e.g. [Outer, Inner] becomes 'outer.inner', and looks
   * that key up among compiled types only.
   */
  CompilationUnitTypeInfo findCompiledType(List<Identifier> names) {
    assert names.size() > 0;
    List<String> typeNamesLower = Lists.transform(names, IDENTIFIER_TO_LOWER_NAME);
    String joinedTypeName = Joiner.on(".").join(typeNamesLower);
    return findCompiledType(joinedTypeName);
  }

  /**
   * Compiled-types-only lookup with no symbol provider fallback, so rules built on it see only
   * types passed to add.
   */
  CompilationUnitTypeInfo findCompiledType(String lowerCaseFullName) {
    assert lowerCaseFullName.equals(lowerCaseFullName.toLowerCase());
    return compiledTypesByLowerName.get(lowerCaseFullName);
  }

  /**
   * Holds the rules for one part count; lookupTypeInfo(List) checks numParts against the size of
   * the list.
   */
  static class TypeNameResolutionGroup {
    private final int numParts;
    private final TypeNameResolutionRule[] rules;

    TypeNameResolutionGroup(int numParts, TypeNameResolutionRule... rules) {
      this.numParts = numParts;
      this.rules = rules;
    }
  }

  /**
   * Base for one resolution strategy: lookup receives the lowercased parts and returns null to let
   * the next rule in the group try.
   */
  abstract static class TypeNameResolutionRule {
    private final Version minVersion;
    private final Version maxVersion;

    TypeNameResolutionRule() {
      this(null, null);
    }

    TypeNameResolutionRule(Version minVersion, Version maxVersion) {
      this.minVersion = minVersion;
      this.maxVersion = maxVersion;
    }

    /**
     * Both bounds are inclusive and a null bound is open; e.g. with maxVersion V148, only versions
     * that V148 isAtLeast pass the second check.
     */
    final boolean isApplicableToVersion(Version version) {
      if (minVersion != null && !version.isAtLeast(minVersion)) {
        return false;
      }
      if (maxVersion != null && !maxVersion.isAtLeast(version)) {
        return false;
      }
      return true;
    }

    abstract TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower);
  }
}
