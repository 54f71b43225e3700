/*
 * Annotation type that answers every TypeInfo query with null or false, including the
 * TypeInfoVisitor form of accept. Only the annotation Visitor form dispatches to
 * visitor.visit(this). Callers must therefore check names, signatures and member lists for null
 * before using them.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.data.ast.TypeRef;

import java.util.List;

public final class UserAnnotationTypeInfo implements AnnotationTypeInfo {

  @Override
  public <T> T accept(Visitor<T> visitor) {
    return visitor.visit(this);
  }

  @Override
  public BasicType getBasicType() {
    return null;
  }

  @Override
  public String getApexName() {
    return null;
  }

  @Override
  public String getClassName() {
    return null;
  }

  @Override
  public String getByteCodeName() {
    return null;
  }

  @Override
  public String getTypeSignature() {
    return null;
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
}
