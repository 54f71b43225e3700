/*
 * Models the four primitive scalar types by wrapping a BasicType value, and gives each its
 * one-letter JVM type descriptor. It answers only the basic type, the descriptor, assignability
 * and visitor dispatch. Every name, member, supertype and class/interface query throws
 * UnsupportedOperationException, so callers must keep primitives away from those paths. Two
 * instances are equal when they wrap the same BasicType, so a newly built instance matches the
 * shared constant.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.data.ast.TypeRef;

import java.util.List;

public class PrimitiveTypeInfo implements ScalarTypeInfo {

  /**
   * Shared instances for the types getTypeSignature can encode; any other BasicType wrapped
   * through the public constructor fails when asked for a signature.
   */
  public static final PrimitiveTypeInfo BOOLEAN = new PrimitiveTypeInfo(BasicType.BOOLEAN);
  public static final PrimitiveTypeInfo INTEGER = new PrimitiveTypeInfo(BasicType.INTEGER);
  public static final PrimitiveTypeInfo LONG = new PrimitiveTypeInfo(BasicType.LONG);
  public static final PrimitiveTypeInfo DOUBLE = new PrimitiveTypeInfo(BasicType.DOUBLE);

  private final BasicType basicType;

  public PrimitiveTypeInfo(BasicType basicType) {
    this.basicType = basicType;
  }

  @Override
  public BasicType getBasicType() {
    return basicType;
  }

  @Override
  public String getApexName() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getClassName() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getByteCodeName() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getTypeSignature() {
    // JVM field descriptors: int is I, long is J, double is D, boolean is Z. For example, a method
    // taking LONG and returning BOOLEAN becomes (J)Z through SignatureBuilder.
    switch (basicType) {
      case INTEGER:
        return "I";
      case LONG:
        return "J";
      case DOUBLE:
        return "D";
      case BOOLEAN:
        return "Z";
      default:
        throw new UnsupportedOperationException();
    }
  }

  @Override
  public boolean isClass() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isInterface() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isAssignableFrom(TypeInfo other) {
    // Accepts only an equal primitive, so INTEGER is not assignable from LONG; no widening is
    // modelled.
    return equals(other);
  }

  @Override
  public List<MethodInfo> methods() {
    throw new UnsupportedOperationException();
  }

  @Override
  public FieldTable fields() {
    throw new UnsupportedOperationException();
  }

  @Override
  public TypeRef getSuperName() {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<String> interfaces() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof PrimitiveTypeInfo) {
      return ((PrimitiveTypeInfo) other).basicType.equals(basicType);
    }
    return false;
  }

  @Override
  public <T> T accept(TypeInfoVisitor<T> visitor) {
    return visitor.visit(this);
  }
}
