/*
 * Builds static bytecode references into the runtime trigger context class for generated trigger
 * code.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class TriggerMethods {
  private static final String TRIGGER_CLASS_REF = "com/salesforce/api/TriggerContext";

  private TriggerMethods() {}

  public static AsmMethod getTriggerInstance() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(TRIGGER_CLASS_REF)
        .setFunction("getTriggerInstance")
        .setSignature(TypeInfos.OBJECT)
        .build();
  }

  // Static accessor on the trigger context for the named trigger variable.
  public static AsmMethod variable(String name, TypeInfo returnType) {
    // The variable name itself becomes the function name, with no parameters and the caller's
    // return type, so one reference shape serves every trigger variable.
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(TRIGGER_CLASS_REF)
        .setFunction(name)
        .setSignature(returnType)
        .build();
  }
}
