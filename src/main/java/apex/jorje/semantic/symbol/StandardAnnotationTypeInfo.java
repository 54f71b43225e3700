/*
 * Represents built-in annotations that have no class behind them and stand for an SfdcModifier.
 * Each instance carries one name, used as both its Apex name and its class name, and the modifier
 * it enables. ALL_STANDARD indexes the two predefined instances by that name. Asking for a
 * bytecode name or a descriptor throws, while the class, interface, assignability and member
 * queries return false or null.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.TypeRef;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

public final class StandardAnnotationTypeInfo implements AnnotationTypeInfo {

  public static StandardAnnotationTypeInfo FUTURE = new StandardAnnotationTypeInfo(
      "future",
      SfdcModifier.FUTURE
  );
  public static StandardAnnotationTypeInfo SFDC_ONLY = new StandardAnnotationTypeInfo(
      "sfdconly",
      SfdcModifier.SFDC_ONLY
  );

  /**
   * Keys are exactly future and sfdconly. The lookup is case-sensitive, so a name must be in
   * lowercase to match. The map is immutable, so no entries can be added at runtime.
   */
  public static Map<String, StandardAnnotationTypeInfo> ALL_STANDARD = ImmutableMap
      .of(FUTURE.getApexName(), FUTURE, SFDC_ONLY.getApexName(), SFDC_ONLY);


  private final String name;
  private final SfdcModifier modifier;

  public StandardAnnotationTypeInfo(String name, SfdcModifier sfdcModifier) {
    this.name = name;
    this.modifier = sfdcModifier;
  }

  /**
   * The modifier this annotation enables, for example SfdcModifier.FUTURE for future.
   */
  public SfdcModifier getSfdcModifier() {
    return modifier;
  }

  @Override
  public <T> T accept(Visitor<T> visitor) {
    return visitor.visit(this);
  }

  @Override
  public BasicType getBasicType() {
    return BasicType.ANNOTATION;
  }

  @Override
  public String getApexName() {
    return name;
  }

  @Override
  public String getClassName() {
    return name;
  }

  @Override
  public String getByteCodeName() {
    throw new UnsupportedOperationException(
        "This is a pseudo-annotation that doesn't have a bytecode representation.");
  }

  @Override
  public String getTypeSignature() {
    throw new UnsupportedOperationException(
        "This is a pseudo-annotation that doesn't have a bytecode representation.");
  }

  @Override
  public boolean isClass() {
    return false;
  }

  @Override
  public boolean isInterface() {
    return false;
  }

  @Override
  public boolean isAssignableFrom(TypeInfo other) {
    return false;
  }

  @Override
  public List<MethodInfo> methods() {
    return null;
  }

  @Override
  public FieldTable fields() {
    return null;
  }

  @Override
  public TypeRef getSuperName() {
    return null;
  }

  @Override
  public List<String> interfaces() {
    return null;
  }

  @Override
  public <T> T accept(TypeInfoVisitor<T> visitor) {
    return null;
  }

  public void validate(Modifier.Annotation anno) {

  }
}
