/*
 * Collects factories that each describe one static call into the runtime System classes for the
 * bytecode generator. Every factory builds a new AsmMethod with invokeStatic, an owner class path,
 * a function name and a signature whose first type is the result and whose remaining types are the
 * parameters. All use SYSTEM_CLASS_REF except compareObjects, which targets the fast System class.
 * Several come in pairs whose signatures line up: a setup or push call returns a value of the type
 * that the matching cleanup or pop call takes.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SYSTEM_TYPE;
import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.SOBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;

/** System code byte code references here... */
public class SystemMethods {
  /**
   * Slash-separated class paths, the form that owner names take in bytecode.
   */
  public static final String FAST_SYSTEM_CLASS_REF = "com/salesforce/api/fast/System";
  public static final String SYSTEM_CLASS_REF = "com/salesforce/api/System";
  /**
   * The same path as SYSTEM_CLASS_REF followed by a slash, so it can serve as a prefix for paths
   * below that class.
   */
  public static final String SYSTEM_CLASS_PACKAGE = "com/salesforce/api/System" + '/';

  private SystemMethods() {}

  public static AsmMethod statementExecuted() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("statementExecuted")
        .setSignature(VOID, INTEGER)
        .build();
  }

  public static AsmMethod setupTestLimits() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("setupTestLimits")
        .setSignature(VOID)
        .build();
  }

  public static AsmMethod ensureTestContext() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("ensureTestContext")
        .setSignature(VOID, BOOLEAN)
        .build();
  }

  /**
   * Parameters are a String then an Integer, in that order; generated code must push its arguments
   * in the same order before the invokestatic.
   */
  public static AsmMethod additionalCodeLocationCovered() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("additionalCodeLocationCovered")
        .setSignature(VOID, STRING, INTEGER)
        .build();
  }

  /**
   * Declared with a void result, so to the bytecode verifier the call returns normally and the
   * instructions after it must still form a valid path; the same holds for throwListIndexNull,
   * throwCauseAlreadySet and throwNPE.
   */
  public static AsmMethod throwDivideByZeroException() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("throwDivideByZeroException")
        .setSignature(VOID)
        .build();
  }

  /**
   * compareStrings takes two String operands and returns an Integer, while compareObjects below
   * takes two Objects and is served by the fast class instead.
   */
  public static AsmMethod compareStrings() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("compareStrings")
        .setSignature(INTEGER, STRING, STRING)
        .build();
  }

  public static AsmMethod compareObjects() {
    // Note that the fast version of System method is called here.
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.FAST_SYSTEM_CLASS_REF)
        .setFunction("compareObjects")
        .setSignature(INTEGER, OBJECT, OBJECT)
        .build();
  }

  public static AsmMethod isCatchableException() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("isCatchableException")
        .setSignature(BOOLEAN, OBJECT)
        .build();
  }

  /**
   * The factory is named cloneObject, but the emitted function name is clone, taking and returning
   * Object.
   */
  public static AsmMethod cloneObject() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("clone")
        .setSignature(OBJECT, OBJECT)
        .build();
  }

  public static AsmMethod checkFinal() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("checkFinal")
        .setSignature(VOID, OBJECT)
        .build();
  }

  public static AsmMethod instanceOf() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("instanceOf")
        .setSignature(BOOLEAN, OBJECT, STRING)
        .build();
  }

  public static AsmMethod stringInstanceOfId() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("stringInstanceOfId")
        .setSignature(BOOLEAN, OBJECT)
        .build();
  }

  public static AsmMethod throwListIndexNull() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("throwListIndexNull")
        .setSignature(VOID)
        .build();
  }

  public static AsmMethod convert() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("convert")
        .setSignature(OBJECT, OBJECT, STRING)
        .build();
  }

  /**
   * The only factory whose result is the internal System type; its one parameter is a String.
   */
  public static AsmMethod getTypeToken() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("getTypeToken")
        .setSignature(SYSTEM_TYPE, STRING)
        .build();
  }

  public static AsmMethod setProfilingInfo() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("setProfilingInfo")
        .setSignature(VOID, STRING, STRING)
        .build();
  }

  /**
   * pushSystemModeInherit returns a Boolean and popSystemModeInherit takes one, so the value from
   * a push can be handed to the matching pop.
   */
  public static AsmMethod pushSystemModeInherit() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("pushSystemModeInherit")
        .setSignature(BOOLEAN, STRING)
        .build();
  }

  public static AsmMethod popSystemModeInherit() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("popSystemModeInherit")
        .setSignature(VOID, BOOLEAN)
        .build();
  }

  /**
   * runAsUserSetup takes an SObject and returns an Object, matching the single Object parameter of
   * runAsUserCleanup; runAsVersionSetup and runAsVersionCleanup follow the same Object hand-off.
   */
  public static AsmMethod runAsUserSetup() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("runAsUserSetup")
        .setSignature(OBJECT, SOBJECT)
        .build();
  }

  public static AsmMethod runAsUserCleanup() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("runAsUserCleanup")
        .setSignature(VOID, OBJECT)
        .build();
  }

  public static AsmMethod runAsVersionSetup() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("runAsVersionSetup")
        .setSignature(OBJECT, OBJECT)
        .build();
  }

  public static AsmMethod runAsVersionCleanup() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("runAsVersionCleanup")
        .setSignature(VOID, OBJECT)
        .build();
  }

  /**
   * The runtime function is spelled requestVersionBytecode with a lower-case c, unlike this
   * factory's name; the string must match the runtime method exactly for the call to link. It has
   * no parameters and an Object result.
   */
  public static AsmMethod requestVersionByteCode() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("requestVersionBytecode")
        .setSignature(OBJECT)
        .build();
  }

  public static AsmMethod getApexVersion() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("getApexVersion")
        .setSignature(OBJECT, STRING, STRING)
        .build();
  }

  /**
   * pushTransparentFrame and popTransparentFrame take and return nothing, so no value passes
   * between them on the operand stack.
   */
  public static AsmMethod pushTransparentFrame() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("pushTransparentFrame")
        .setSignature(VOID)
        .build();
  }

  public static AsmMethod popTransparentFrame() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("popTransparentFrame")
        .setSignature(VOID)
        .build();
  }

  public static AsmMethod throwCauseAlreadySet() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("throwCauseAlreadySet")
        .setSignature(VOID)
        .build();
  }

  public static AsmMethod validateVariableTypeForSelectLoop() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("validateVariableTypeForSelectLoop")
        .setSignature(VOID, OBJECT, STRING)
        .build();
  }

  public static AsmMethod removeKeepAliveCursor() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("removeKeepAliveCursor")
        .setSignature(VOID, OBJECT)
        .build();
  }

  /**
   * The factory names carry a Method suffix, but the runtime functions are plain equals and
   * hashCode, static and taking the objects as arguments instead of a receiver.
   */
  public static AsmMethod equalsMethod() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("equals")
        .setSignature(BOOLEAN, OBJECT, OBJECT)
        .build();
  }

  public static AsmMethod hashCodeMethod() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("hashCode")
        .setSignature(INTEGER, OBJECT)
        .build();
  }

  public static AsmMethod throwNPE() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("throwNPE")
        .setSignature(VOID)
        .build();
  }

  /**
   * The only factory here whose result and every parameter are String.
   */
  public static AsmMethod getExternalLabel() {
    return AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(SystemMethods.SYSTEM_CLASS_REF)
        .setFunction("getExternalLabel")
        .setSignature(STRING, STRING, STRING)
        .build();
  }
}
