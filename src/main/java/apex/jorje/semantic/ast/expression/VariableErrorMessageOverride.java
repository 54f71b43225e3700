/*
 * Chooses the error message for a variable name that could not be found, based on the type the
 * name was looked up on. A label type without a namespace gets a missing-label message, the page
 * wrapper type gets a missing-page message, and any other type gets the generic missing-variable
 * message. The checks run in that order, and the first match wins.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.WrapperTypeInfos;
import apex.jorje.services.I18nSupport;

public class VariableErrorMessageOverride {
  public static String get(SymbolResolver symbols, TypeInfo referenceType, String name) {
    if (TypeInfoEquivalence.isEquivalent(referenceType, symbols.getLabelTypeInfo(Namespace.EMPTY))) {
      return I18nSupport.getLabel("external.string.does.not.exist", name);
    }

    if (TypeInfoEquivalence.isEquivalent(referenceType, WrapperTypeInfos.PAGE)) {
      Namespace callerNamespace = symbols.types().currentType().getNamespace();
      // The caller's namespace is prefixed with a double underscore when present, so a name "home"
      // looked up from namespace "ns" is reported as "ns__home". With an empty or null namespace
      // the name stays unchanged.
      name = !Namespace.isEmptyOrNull(callerNamespace)
          ? callerNamespace.toString() + "__" + name
          : name;
      return I18nSupport.getLabel("page.does.not.exist", name);
    }

    return I18nSupport.getLabel("variable.does.not.exist", name);
  }
}
