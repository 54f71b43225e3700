/*
 * Builds invokeSpecial references to getCause and initCause on the internal Throwable type.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;

public class ThrowableMethods {
  private ThrowableMethods() {}

  public static AsmMethod getCause() {
    return AsmMethod.builder()
        .invokeSpecial()
        .setDefiningTypeAsByteCodeMethodName(InternalTypeInfos.THROWABLE)
        .setFunction("getCause")
        .setSignature(InternalTypeInfos.THROWABLE)
        .build();
  }

  /**
   * Takes one Throwable and returns a Throwable, since the first signature type is the result.
   */
  public static AsmMethod initCause() {
    return AsmMethod.builder()
        .invokeSpecial()
        .setDefiningTypeAsByteCodeMethodName(InternalTypeInfos.THROWABLE)
        .setFunction("initCause")
        .setSignature(InternalTypeInfos.THROWABLE, InternalTypeInfos.THROWABLE)
        .build();
  }
}
