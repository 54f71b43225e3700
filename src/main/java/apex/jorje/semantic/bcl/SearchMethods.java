/*
 * Describes one static runtime call, queryMap on the Search class, for bytecode emission.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class SearchMethods {
  private static final String SEARCH_CLASS_REF = "com/salesforce/api/Search";

  private SearchMethods() {}

  /**
   * Each call builds a new AsmMethod whose result is a list of SObject lists, taking a String and
   * then a Map.
   */
  public static AsmMethod queryMap() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SEARCH_CLASS_REF)
        .setFunction("queryMap")
        .setSignature(ReifiedTypeInfos.SOBJECT_LIST_LIST, TypeInfos.STRING, TypeInfos.MAP)
        .build();
  }
}
