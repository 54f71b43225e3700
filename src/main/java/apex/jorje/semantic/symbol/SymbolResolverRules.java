/*
 * Implements the type-name resolution strategies that SymbolResolverImpl runs in priority order,
 * each taking the lowercased dotted parts of a name and returning a TypeInfo or null. Candidate
 * keys are built from the current type's bytecode name, its enclosing and super types, or its
 * source file's namespace, joined with '$' for inner classes and '/' for namespaces. They are then
 * looked up through the resolver's find (compiled types plus symbol provider) or findCompiledType
 * (compiled types only). lookupInNamespace handles the fixed system and schema namespaces by
 * trying a prefixed wrapper name before the plain namespaced name.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Version;
import apex.jorje.semantic.symbol.SymbolResolverImpl.TypeNameResolutionRule;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.CompilationUnitTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

public class SymbolResolverRules {
  /**
   * Prefix prepended to the wrapper candidate name in lookupInNamespace.
   */
  private static final String WRAPPER_PREFIX = "com/salesforce/api/";
  private static final String JAVABIND_PREFIX = WRAPPER_PREFIX + "interop";
  private static final String PINVOKE_PREFIX = WRAPPER_PREFIX + "pinvoke";
  private static final String SOBJECT_PREFIX = WRAPPER_PREFIX + "sobject";

  // Exception lookup in this form is not resolved here; always yields null.
  private static TypeInfo lookupException(SymbolResolverImpl impl, List<String> typeNameLower,
      int offset) {
    return null;
  }

  /**
   * Requires a lowercase namespace ending in '/' and a one-part name. For name 'foo' with
   * 'system/' and nsOnWrapper false, it tries WRAPPER_PREFIX + 'foo' and then 'system/foo'. For
   * 'schema/' with nsOnWrapper true, it tries WRAPPER_PREFIX + 'schema/foo' and then 'schema/foo'.
   * The first hit wins.
   */
  private static TypeInfo lookupInNamespace(SymbolResolverImpl impl, List<String> typeNameLower,
      String ns, boolean nsOnWrapper) {
    assert ns.equals(ns.toLowerCase());
    assert ns.endsWith("/");
    assert typeNameLower.size() == 1;
    String fileBasedClassName = ns + typeNameLower.get(0);
    String wrapperClassName =
        nsOnWrapper ? WRAPPER_PREFIX + fileBasedClassName : WRAPPER_PREFIX + typeNameLower.get(0);

    TypeInfo typeInfo = impl.find(wrapperClassName);
    if (typeInfo != null) {
      return typeInfo;
    }

    return impl.find(fileBasedClassName);
  }

  /**
   * Resolves built-in scalar type names and void.
   */
  public static class NamedScalarOrVoid extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      assert typeNameLower.size() == 1;
      return ApexTypeInfo.NAMED_SCALAR_OR_VOID.get(typeNameLower.get(0));
    }
  }

  /**
   * Matches only the exact one-part name 'exception' and returns the base exception type; names
   * that merely end in it fall through to later rules.
   */
  public static class Exception extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      assert typeNameLower.size() == 1;
      if (typeNameLower.get(0).equals(SymbolConstants.EXCEPTION_SUFFIX_LOWER)) {
        return ApexTypeInfo.EXCEPTION;
      }
      return null;
    }
  }

  public static class ParametricType extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      return null;
    }
  }

  /**
   * Treats the name as an inner class of the type on top of the stack, e.g. current 'Outer' with
   * 'inner' gives 'outer$inner'. Only compiled types are searched, and a null current type would
   * throw.
   */
  public static class InnerClassOfCurrentClass extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      assert typeNameLower.size() == 1;
      TypeInfo currentType = impl.types().current();
      String innerTypeName = currentType.getByteCodeName().toLowerCase() + '$' + typeNameLower.get(0);
      return impl.findCompiledType(innerTypeName);
    }
  }

  /**
   * Same as the current-class rule but one level out, using the enclosing type; with no enclosing
   * type the rule declines.
   */
  public static class InnerClassOfEnclosingClass extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      assert typeNameLower.size() == 1;
      TypeInfo currentType = impl.types().peekEnclosing();
      if (currentType == null) {
        return null;
      }
      String innerTypeName = currentType.getByteCodeName().toLowerCase() + '$' + typeNameLower.get(0);
      return impl.findCompiledType(innerTypeName);
    }
  }

  /**
   * Walks the superclass chain starting from the current type's direct supertype, not the current
   * type itself, and returns the inner class of the nearest ancestor that has a compiled one with
   * that name.
   */
  public static class InnerClassOfParentClass extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      TypeInfo currentType = impl.types().current();
      while ((currentType = currentType.parents().superType()) != null) {
        String candidateName = currentType.getByteCodeName().toLowerCase() + '$'
            + typeNameLower.get(0);
        CompilationUnitTypeInfo foundTypeInfo = impl.findCompiledType(candidateName);
        if (foundTypeInfo != null) {
          return foundTypeInfo;
        }
      }
      return null;
    }
  }

  /**
   * Resolves a bare name as a top-level type in the current source file's namespace, e.g. 'foo' in
   * namespace 'ns1' becomes 'ns1/foo'; with no namespace the bare name is used. It calls find, so
   * the symbol provider is also consulted.
   */
  public static class TopLevelUDTInSameNamespace extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      // The cast assumes the current type is a compilation unit type; any other TypeInfo throws
      // ClassCastException.
      CompilationUnitTypeInfo currentType = (CompilationUnitTypeInfo) impl.types().current();
      Namespace ns = currentType.getSourceFile().getNamespace();
      assert typeNameLower.size() == 1;
      String candidateName;
      if (Namespace.isEmptyOrNull(ns)) {
        candidateName = typeNameLower.get(0);
      } else {
        candidateName = ns.toString().toLowerCase() + '/' + typeNameLower.get(0);
      }
      return impl.find(candidateName);
    }
  }

  public static class SystemNamespace extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      return lookupInNamespace(impl, typeNameLower, "system/", false);
    }
  }

  public static class SchemaNamespace extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      return lookupInNamespace(impl, typeNameLower, "schema/", true);
    }
  }

  public static class VFComponentType extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      return null;
    }
  }

  public static class AuraComponentType extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      return null;
    }
  }

  public static class DynamicProviderType extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      return null;
    }
  }

  /**
   * Reads a two-part name as Outer.Inner in the current namespace: [outer, inner] becomes
   * 'outer$inner', or 'ns1/outer$inner' when the source file has namespace ns1.
   */
  public static class InnerClassInSameNamespace extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      CompilationUnitTypeInfo currentType = (CompilationUnitTypeInfo) impl.types().current();
      Namespace ns = currentType.getSourceFile().getNamespace();
      assert typeNameLower.size() == 2;
      String candidateName = typeNameLower.get(0) + '$' + typeNameLower.get(1);
      if (!Namespace.isEmptyOrNull(ns)) {
        candidateName = ns.toString().toLowerCase() + '/' + candidateName;
      }
      return impl.find(candidateName);
    }
  }

  /**
   * Reads a two-part name as a namespace plus a top-level type, e.g. [ns1, foo] becomes 'ns1/foo'.
   * It runs after the inner-class rule, so an outer class named like a namespace wins.
   */
  public static class NamespaceAndTopLevelUDT extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      assert typeNameLower.size() == 2;
      String candidateName = typeNameLower.get(0) + '/' + typeNameLower.get(1);
      return impl.find(candidateName);
    }
  }

  /**
   * Matches three-part names whose first two parts are 'system', ignoring case, and whose last
   * part ends with 'exception', and passes them to lookupException with offset 1.
   */
  public static class PreV148SystemSystemException extends TypeNameResolutionRule {
    PreV148SystemSystemException() {
      // Caps the rule at V148, so isApplicableToVersion returns false for any version above it.
      super(null, Version.V148);
    }
    @Override
    public TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      // Matches names of the form System.System.*Exception
      if (typeNameLower.get(0).equalsIgnoreCase(SymbolConstants.SYSTEM_NAMESPACE_NAME_LOWER) && typeNameLower
          .get(1)
          .equalsIgnoreCase(SymbolConstants.SYSTEM_NAMESPACE_NAME_LOWER) && typeNameLower
          .get(2)
          .endsWith(SymbolConstants.EXCEPTION_SUFFIX_LOWER)) {
        return lookupException(impl, typeNameLower, 1);
      }
      return null;
    }
  }


  public static class VFComponentType3 extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      return null;
    }
  }

  public static class AuraComponentType3 extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      return null;
    }
  }

  public static class DynamicProviderType3 extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      return null;
    }
  }

  /**
   * Reads three parts as namespace, outer and inner, e.g. [ns1, outer, inner] becomes
   * 'ns1/outer$inner', which is searched with find.
   */
  public static class NamespaceOuterInner extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      assert typeNameLower.size() == 3;
      String candidateName =
          typeNameLower.get(0) + '/' + typeNameLower.get(1) + '$' + typeNameLower.get(2);
      return impl.find(candidateName);
    }
  }

  public static class GlobalModuleOuter extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      return null;
    }
  }

  public static class GlobalModuleOuterInner extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      return null;
    }
  }

  public static class FlowInterview extends TypeNameResolutionRule {
    @Override
    TypeInfo lookup(SymbolResolverImpl impl, List<String> typeNameLower) {
      return null;
    }
  }
}
