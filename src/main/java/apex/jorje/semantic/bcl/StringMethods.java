/*
 * Describes the methods of the built-in String type in two forms: a method table that the semantic
 * layer can look up, and static-call descriptors used when emitting calls. Every table entry
 * starts from one of two private builders. These preset the defining type STRING, BUILT_IN
 * generation, and either GLOBAL_STATIC or GLOBAL modifiers; the entry then adds a return type, a
 * name and, where it has them, parameter types before build(). The table comes from a lambda
 * passed to Initializers.memoize, and that lambda never reads its receiver argument, so every
 * receiver gets the same entries. The four public factories at the end each describe a static
 * invocation on the class named by STRING_CLASS_REF, with STRING as the return type.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.TypeInfo;

import static apex.jorje.semantic.ast.modifier.ModifiersConstants.GLOBAL;
import static apex.jorje.semantic.ast.modifier.ModifiersConstants.GLOBAL_STATIC;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SYSTEM_ITERABLE;
import static apex.jorje.semantic.symbol.type.ReifiedTypeInfos.INTEGER_LIST;
import static apex.jorje.semantic.symbol.type.ReifiedTypeInfos.STRING_LIST;
import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.DATE;
import static apex.jorje.semantic.symbol.type.TypeInfos.DATE_TIME;
import static apex.jorje.semantic.symbol.type.TypeInfos.DECIMAL;
import static apex.jorje.semantic.symbol.type.TypeInfos.DOUBLE;
import static apex.jorje.semantic.symbol.type.TypeInfos.EXCEPTION;
import static apex.jorje.semantic.symbol.type.TypeInfos.ID;
import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.LIST;
import static apex.jorje.semantic.symbol.type.TypeInfos.LONG;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;
import static java.util.Collections.nCopies;

/**
 * Method table and ASM method references for the built-in String type.
 */
public final class StringMethods {
  /**
   * JVM internal class name in slash form rather than a dotted Java name, because each AsmMethod
   * factory below passes it as the owner of the static call it describes. All four factories read
   * it, so changing it moves every emitted call to another class at once. The functions append,
   * valueOf, join and valueOfId must then exist there with the signatures those factories build.
   */
  public static final String STRING_CLASS_REF = "com/salesforce/api/interop/apex/bcl/StringMethods";
  /**
   * Overloads share a name and differ only in parameter types, so valueOf has seven entries
   * (DECIMAL, DOUBLE, INTEGER, LONG, DATE, DATE_TIME, OBJECT), while valueOfGmt, valueOfId and
   * valueOfString use separate names. Entries with no setNamedParameterTypes, such as length or
   * trim, take no arguments. Only join and getCommonPrefix call setEmitSignature, so the types
   * checked at the call site (SYSTEM_ITERABLE, STRING_LIST) differ from the plain LIST in the
   * emitted signature. Only the four addError overloads attach AddErrorValidator.INSTANCE, and
   * only stringValue sets JavaSfdcOnlyAnnotation.DEFAULT_ALLOW_TESTING.
   */
  public static final Initializer<MethodTable, TypeInfo> METHODS =
      Initializers.memoize((TypeInfo receiver) ->
          MethodTableFactory.create(
              getStaticBuilder()
                  .setReturnType(STRING)
                  .setName("valueOf")
                  .setNamedParameterTypes(DECIMAL)
                  .build(),
              getStaticBuilder()
                  .setReturnType(STRING)
                  .setName("valueOf")
                  .setNamedParameterTypes(DOUBLE)
                  .build(),
              getStaticBuilder()
                  .setReturnType(STRING)
                  .setName("valueOf")
                  .setNamedParameterTypes(INTEGER)
                  .build(),
              getStaticBuilder()
                  .setReturnType(STRING)
                  .setName("valueOf")
                  .setNamedParameterTypes(LONG)
                  .build(),
              getStaticBuilder()
                  .setReturnType(STRING)
                  .setName("valueOf")
                  .setNamedParameterTypes(DATE)
                  .build(),
              getStaticBuilder()
                  .setReturnType(STRING)
                  .setName("valueOf")
                  .setNamedParameterTypes(DATE_TIME)
                  .build(),
              getStaticBuilder()
                  .setReturnType(STRING)
                  .setName("valueOfGmt")
                  .setNamedParameterTypes(DATE_TIME)
                  .build(),
              getStaticBuilder()
                  .setReturnType(STRING)
                  .setName("valueOf")
                  .setNamedParameterTypes(OBJECT)
                  .build(),
              getStaticBuilder()
                  .setReturnType(STRING)
                  .setName("valueOfId")
                  .setNamedParameterTypes(ID)
                  .build(),
              getStaticBuilder()
                  .setReturnType(STRING)
                  .setName("valueOfString")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getStaticBuilder()
                  .setReturnType(STRING)
                  .setName("append")
                  .setNamedParameterTypes(STRING, STRING)
                  .build(),
              getStaticBuilder()
                  .setReturnType(STRING)
                  .setName("fromCharArray")
                  .setNamedParameterTypes(INTEGER_LIST)
                  .build(),
              getStaticBuilder()
                  .setReturnType(STRING)
                  .setName("format")
                  .setNamedParameterTypes(STRING, STRING_LIST)
                  .build(),
              getStaticBuilder()
                  .setReturnType(STRING)
                  .setName("escapeSingleQuotes")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getStaticBuilder()
                  .setReturnType(STRING)
                  .setName("join")
                  .setNamedParameterTypes(SYSTEM_ITERABLE, STRING)
                  .setEmitSignature("join", STRING, LIST, STRING)
                  .build(),
              getStaticBuilder()
                  .setReturnType(STRING)
                  .setName("getCommonPrefix")
                  .setNamedParameterTypes(STRING_LIST)
                  .setEmitSignature("getCommonPrefix", STRING, LIST)
                  .build(),
              getStaticBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("isBlank")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getStaticBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("isEmpty")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getStaticBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("isNotBlank")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getStaticBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("isNotEmpty")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("length")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("indexOf")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("indexOf")
                  .setNamedParameterTypes(STRING, INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("lastIndexOf")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("toLowerCase")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("toUpperCase")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("toLowerCase")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("toUpperCase")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("compareTo")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("trim")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("equals")
                  .setNamedParameterTypes(OBJECT)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("equalsIgnoreCase")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("substring")
                  .setNamedParameterTypes(INTEGER, INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("substring")
                  .setNamedParameterTypes(INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("startsWith")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("endsWith")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("contains")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING_LIST)
                  .setName("split")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING_LIST)
                  .setName("split")
                  .setNamedParameterTypes(STRING, INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER_LIST)
                  .setName("getChars")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("charAt")
                  .setNamedParameterTypes(INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("replaceAll")
                  .setNamedParameterTypes(STRING, STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("replaceFirst")
                  .setNamedParameterTypes(STRING, STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("replace")
                  .setNamedParameterTypes(STRING, STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("stringValue")
                  .setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation.DEFAULT_ALLOW_TESTING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("abbreviate")
                  .setNamedParameterTypes(INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("abbreviate")
                  .setNamedParameterTypes(INTEGER, INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("capitalize")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("center")
                  .setNamedParameterTypes(INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("center")
                  .setNamedParameterTypes(INTEGER, STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("containsNone")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("containsOnly")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("containsAny")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("containsIgnoreCase")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("containsWhitespace")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("countMatches")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("deleteWhitespace")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("difference")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("endsWithIgnoreCase")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("getLevenshteinDistance")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("getLevenshteinDistance")
                  .setNamedParameterTypes(STRING, INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("indexOfAny")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("indexOfAnyBut")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("indexOfDifference")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("indexOfIgnoreCase")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("indexOfIgnoreCase")
                  .setNamedParameterTypes(STRING, INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("isAllLowerCase")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("isAllUpperCase")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("isAlpha")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("isAlphanumeric")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("isAlphanumericSpace")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("isAlphaSpace")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("isAsciiPrintable")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("isNumeric")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("isNumericSpace")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("isWhitespace")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("lastIndexOf")
                  .setNamedParameterTypes(STRING, INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("lastIndexOfIgnoreCase")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("lastIndexOfIgnoreCase")
                  .setNamedParameterTypes(STRING, INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("left")
                  .setNamedParameterTypes(INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("leftPad")
                  .setNamedParameterTypes(INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("leftPad")
                  .setNamedParameterTypes(INTEGER, STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("mid")
                  .setNamedParameterTypes(INTEGER, INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("normalizeSpace")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("overlay")
                  .setNamedParameterTypes(STRING, INTEGER, INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("remove")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("removeEnd")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("removeEndIgnoreCase")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("removeStart")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("removeStartIgnoreCase")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("repeat")
                  .setNamedParameterTypes(INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("repeat")
                  .setNamedParameterTypes(STRING, INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("reverse")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("right")
                  .setNamedParameterTypes(INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("rightPad")
                  .setNamedParameterTypes(INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("rightPad")
                  .setNamedParameterTypes(INTEGER, STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING_LIST)
                  .setName("splitByCharacterType")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING_LIST)
                  .setName("splitByCharacterTypeCamelCase")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(BOOLEAN)
                  .setName("startsWithIgnoreCase")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("substringAfter")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("substringAfterLast")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("substringBefore")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("substringBeforeLast")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("substringBetween")
                  .setNamedParameterTypes(STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("substringBetween")
                  .setNamedParameterTypes(STRING, STRING)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("swapCase")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("uncapitalize")
                  .build(),
              getInstanceBuilder()
                 .setReturnType(STRING)
                 .setName("escapeUnicode")
                 .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("escapeJava")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("escapeCsv")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("escapeEcmaScript")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("escapeHtml3")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("escapeHtml4")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("escapeXml")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("unescapeUnicode")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("unescapeJava")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("unescapeCsv")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("unescapeEcmaScript")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("unescapeHtml3")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("unescapeHtml4")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("unescapeXml")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(STRING)
                  .setName("stripHtmlTags")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("codePointAt")
                  .setNamedParameterTypes(INTEGER)
                  .build(),
              getInstanceBuilder()
                   .setReturnType(INTEGER)
                   .setName("codePointBefore")
                   .setNamedParameterTypes(INTEGER)
                   .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("codePointCount")
                  .setNamedParameterTypes(INTEGER, INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("offsetByCodePoints")
                  .setNamedParameterTypes(INTEGER, INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("indexOfChar")
                  .setNamedParameterTypes(INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("indexOfChar")
                  .setNamedParameterTypes(INTEGER, INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("lastIndexOfChar")
                  .setNamedParameterTypes(INTEGER, INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("lastIndexOfChar")
                  .setNamedParameterTypes(INTEGER)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(INTEGER)
                  .setName("hashCode")
                  .build(),
              getInstanceBuilder()
                  .setReturnType(VOID)
                  .setName("addError")
                  .setNamedParameterTypes(STRING)
                  .setValidators(AddErrorValidator.INSTANCE)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(VOID)
                  .setName("addError")
                  .setNamedParameterTypes(STRING, BOOLEAN)
                  .setValidators(AddErrorValidator.INSTANCE)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(VOID)
                  .setName("addError")
                  .setNamedParameterTypes(EXCEPTION)
                  .setValidators(AddErrorValidator.INSTANCE)
                  .build(),
              getInstanceBuilder()
                  .setReturnType(VOID)
                  .setName("addError")
                  .setNamedParameterTypes(EXCEPTION, BOOLEAN)
                  .setValidators(AddErrorValidator.INSTANCE)
                  .build())
      );

  /**
   * Private and empty because the class exposes only static members, the METHODS table and the
   * AsmMethod factories, so there is nothing to instantiate.
   */
  private StringMethods() {
  }

  /**
   * Calls StandardMethodInfo.builder() each time it is used and presets BUILT_IN generation,
   * STRING as the defining type, and GLOBAL_STATIC modifiers. The caller in METHODS then adds the
   * return type, name and parameters and calls build(). It is used by the first twenty table
   * entries: the seven valueOf overloads, valueOfGmt, valueOfId, valueOfString, append,
   * fromCharArray, format, escapeSingleQuotes, join, getCommonPrefix, isBlank, isEmpty, isNotBlank
   * and isNotEmpty.
   */
  private static StandardMethodInfoBuilder getStaticBuilder() {
    // The modifiers are the only preset that separates a static entry from an instance entry.
    // Moving an entry between getStaticBuilder and getInstanceBuilder changes whether it is
    // declared static or as a method called on a String value, and nothing else in that entry has
    // to change. That is why the two helpers are otherwise identical.
    return StandardMethodInfo.builder()
        .setGenerated(Generated.BUILT_IN)
        .setDefiningType(STRING)
        .setModifiers(GLOBAL_STATIC);
  }

  /**
   * Same presets as getStaticBuilder except for GLOBAL modifiers, which declare the entry as a
   * method called on a String value rather than on the type. Every entry in METHODS after
   * isNotEmpty starts here, from length through the four addError overloads.
   */
  private static StandardMethodInfoBuilder getInstanceBuilder() {
    // Calls StandardMethodInfo.builder() on each use, like the static helper. Zero-argument
    // entries built from it, such as length, trim, reverse and hashCode, simply skip
    // setNamedParameterTypes. Overloads such as toLowerCase() and toLowerCase(STRING), or the two
    // substring forms, are separate entries, each started by its own call to this method.
    return StandardMethodInfo.builder()
        .setGenerated(Generated.BUILT_IN)
        .setDefiningType(STRING)
        .setModifiers(GLOBAL);
  }

  /**
   * Builds a static-call descriptor whose parameter list is appends copies of STRING, so a single
   * invocation can take several string operands. For example, appends = 3 gives three STRING
   * parameters returning STRING. appends = 0 gives an empty parameter list, and a negative count
   * makes nCopies throw IllegalArgumentException. The arity follows the argument, unlike the
   * append entry in METHODS, which declares exactly two STRING parameters.
   */
  public static AsmMethod append(int appends) {
    // invokeStatic with STRING_CLASS_REF as owner means the emitted call consumes only its
    // argument operands, with no receiver object. Exactly appends string operands must therefore
    // be in place, in parameter order, before the call.
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(STRING_CLASS_REF)
        .setFunction("append")
        .setSignature(STRING, nCopies(appends, STRING))
        .build();
  }

  /**
   * Fixed signature taking one OBJECT and returning STRING. This matches only the OBJECT overload
   * among the seven valueOf entries in METHODS, not the DECIMAL, DOUBLE, INTEGER, LONG, DATE or
   * DATE_TIME ones. A call emitted through this descriptor must supply a value that fits an OBJECT
   * parameter, whatever its source type.
   */
  public static AsmMethod valueOf() {
    // Builds the descriptor anew on each call from AsmMethod.builder(). Like the other three
    // factories, it shares nothing with them except STRING_CLASS_REF and the STRING return type.
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(STRING_CLASS_REF)
        .setFunction("valueOf")
        .setSignature(STRING, OBJECT)
        .build();
  }

  /**
   * Returns a descriptor for a static join that takes one list and returns STRING. Its parameter
   * list is fixed rather than sized by an argument as in append.
   */
  public static AsmMethod join() {
    // The signature has a single LIST parameter, whereas the join entry in METHODS emits join with
    // LIST and STRING through setEmitSignature. The two describe different parameter lists on the
    // target class, so a call built from this descriptor must supply exactly one LIST operand and
    // no separator string.
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(STRING_CLASS_REF)
        .setFunction("join")
        .setSignature(STRING, LIST)
        .build();
  }

  /**
   * Descriptor for the static valueOfId taking one ID and returning STRING. These are the same
   * parameter and return types as the valueOfId entry in METHODS, so a call resolved to that entry
   * has a matching descriptor to emit. The separate name keeps it apart from the seven valueOf
   * overloads, none of which takes ID.
   */
  public static AsmMethod valueOfId() {
    // Built with the same invokeStatic owner and STRING return as the other factories. Only the
    // function name and the single ID parameter differ from valueOf.
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(STRING_CLASS_REF)
        .setFunction("valueOfId")
        .setSignature(STRING, ID)
        .build();
  }
}
