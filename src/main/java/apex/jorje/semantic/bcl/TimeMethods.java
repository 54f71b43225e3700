/*
 * Defines the built-in Time type for the compiler: the method table used to check calls on Time
 * values, and two static bytecode references into the runtime TimeMethods helper class. METHODS
 * memoizes an Initializer whose get assembles entries from getStaticBuilder or getInstanceBuilder
 * and passes them to MethodTableFactory. No entry in the table sets an emit signature.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Built-in methods for Time.
 *
 */
public class TimeMethods {
  /**
   * Slash-separated path of the runtime helper class, used as the owner of both AsmMethod
   * references below.
   */
  public static final String TIME_CLASS_REF =
      "com/salesforce/api/interop/apex/bcl/TimeMethods";

  private TimeMethods() {}

  /**
   * get never reads its type argument, so the table is the same for any type passed. newInstance
   * is the only static entry and takes four Integers; the add methods take one Integer and return
   * a Time; hour, millisecond, minute and second take nothing and return an Integer.
   */
  public static final Initializer<MethodTable, TypeInfo> METHODS =
      Initializers.memoize(
          new Initializer<MethodTable, TypeInfo>() {
            @Override
            public MethodTable get(TypeInfo type) {
              // The four addError overloads take a String or an Exception, each with or without a
              // trailing Boolean, and all share AddErrorValidator.INSTANCE as their validator.
              return MethodTableFactory.create(
                  getStaticBuilder().setReturnType(TypeInfos.TIME).setName("newInstance")
                      .setNamedParameterTypes(
                          TypeInfos.INTEGER, TypeInfos.INTEGER, TypeInfos.INTEGER, TypeInfos.INTEGER)
                      .build(),
                  getInstanceBuilder().setReturnType(TypeInfos.TIME).setName("addHours").
                      setNamedParameterTypes(TypeInfos.INTEGER).build(),
                  getInstanceBuilder().setReturnType(TypeInfos.TIME).setName("addMilliseconds").
                      setNamedParameterTypes(TypeInfos.INTEGER).build(),
                  getInstanceBuilder().setReturnType(TypeInfos.TIME).setName("addMinutes").
                      setNamedParameterTypes(TypeInfos.INTEGER).build(),
                  getInstanceBuilder().setReturnType(TypeInfos.TIME).setName("addSeconds").
                      setNamedParameterTypes(TypeInfos.INTEGER).build(),
                  getInstanceBuilder().setReturnType(TypeInfos.INTEGER).setName("hour").build(),
                  getInstanceBuilder().setReturnType(TypeInfos.INTEGER).setName("millisecond").build(),
                  getInstanceBuilder().setReturnType(TypeInfos.INTEGER).setName("minute").build(),
                  getInstanceBuilder().setReturnType(TypeInfos.INTEGER).setName("second").build(),
                  getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("addError").
                      setNamedParameterTypes(TypeInfos.STRING).setValidators(AddErrorValidator.INSTANCE).build(),
                  getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("addError").
                      setNamedParameterTypes(TypeInfos.STRING, TypeInfos.BOOLEAN).setValidators(AddErrorValidator.INSTANCE).build(),
                  getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("addError").
                      setNamedParameterTypes(TypeInfos.EXCEPTION).setValidators(AddErrorValidator.INSTANCE).build(),
                  getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("addError").
                      setNamedParameterTypes(TypeInfos.EXCEPTION, TypeInfos.BOOLEAN).setValidators(AddErrorValidator.INSTANCE).build(),
                  getInstanceBuilder().setReturnType(TypeInfos.INTEGER).setName("compareTo").
                      setNamedParameterTypes(TypeInfos.TIME).build()
            );
            }
          });

  /**
   * Differs from getInstanceBuilder only in its GLOBAL_STATIC modifiers; both mark entries as
   * built-in and defined on Time.
   */
  private static StandardMethodInfoBuilder getStaticBuilder() {
    return StandardMethodInfo.builder()
        .setGenerated(Generated.BUILT_IN)
        .setDefiningType(TypeInfos.TIME)
        .setModifiers(ModifiersConstants.GLOBAL_STATIC);
  }

  private static StandardMethodInfoBuilder getInstanceBuilder() {
    return StandardMethodInfo.builder()
        .setGenerated(Generated.BUILT_IN)
        .setDefiningType(TypeInfos.TIME)
        .setModifiers(ModifiersConstants.GLOBAL);
  }

  /**
   * Bytecode reference to the static helper that adds milliseconds to a Time.
   */
  public static AsmMethod addMilliseconds() {
    // The Time operand is the first parameter and the Integer the second, since a static call has
    // no receiver; the result is a Time.
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(TIME_CLASS_REF)
        .setFunction("addMilliseconds")
        .setSignature(TypeInfos.TIME, TypeInfos.TIME, TypeInfos.INTEGER)
        .build();
  }
  /**
   * Both Times are passed as parameters and an Integer comes back, whereas the compareTo entry in
   * METHODS is an instance method with a single Time parameter.
   */
  public static AsmMethod compareTo() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(TimeMethods.TIME_CLASS_REF)
        .setFunction("compareTo")
        .setSignature(TypeInfos.INTEGER, TypeInfos.TIME, TypeInfos.TIME)
        .build();
  }
}
