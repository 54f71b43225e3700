/*
 * Defines the common description of a type in the semantic layer: its names, its descriptor, its
 * kind, assignability and members, plus a visitor that dispatches on five kinds of type.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.data.ast.TypeRef;

import com.google.common.base.Function;

import java.util.List;

public interface TypeInfo {

  /**
   * Guava Functions for lazy list transforms, as SignatureBuilder does with TO_TYPE_SIGNATURE; any
   * exception from the getter surfaces when the transformed list is read.
   */
  Function<TypeInfo, String> TO_BYTE_CODE_NAME = new Function<TypeInfo, String>() {
    @Override
    public String apply(TypeInfo type) {
      return type.getByteCodeName();
    }
  };

  Function<TypeInfo, String> TO_TYPE_SIGNATURE = new Function<TypeInfo, String>() {
    @Override
    public String apply(TypeInfo typeInfo) {
      return typeInfo.getTypeSignature();
    }
  };

  BasicType getBasicType();

  String getApexName();

  String getClassName();

  String getByteCodeName();

  String getTypeSignature();

  boolean isClass();

  boolean isInterface();

  boolean isAssignableFrom(TypeInfo other);

  List<MethodInfo> methods();

  FieldTable fields();

  TypeRef getSuperName();

  List<String> interfaces();

  <T> T accept(TypeInfoVisitor<T> visitor);

  /**
   * Implementations call visitor.visit(this), so overload resolution picks the method for the
   * interface they implement.
   */
  interface TypeInfoVisitor<T> {

    T visit(RootTypeInfo rootType);

    T visit(StandardTypeInfo standardType);

    T visit(GenericTypeInfo genericType);

    T visit(ScalarTypeInfo scalarType);

    T visit(AnnotationTypeInfo apexAnnotationTypeInfo);
  }

}
