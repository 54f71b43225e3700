/*
 * Builds a JVM method descriptor by joining the parameter types' signatures, with no separator,
 * inside parentheses, then appending the return type's signature.
 */
package apex.jorje.semantic.symbol;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SignatureBuilder {

  public static String build(TypeInfo returnType, TypeInfo... paramTypes) {
    return build(returnType, Arrays.asList(paramTypes));
  }

  public static String build(TypeInfo returnType) {
    return build(returnType, Collections.<TypeInfo>emptyList());
  }

  /**
   * A null return type means void; for example, INTEGER with parameters LONG and DOUBLE gives
   * (JD)I, and no parameters with null gives () followed by the signature of ApexTypeInfo.VOID.
   */
  public static String build(TypeInfo returnType, List<TypeInfo> paramTypes) {
    String returnSignature =
        null == returnType ? ApexTypeInfo.VOID.getTypeSignature() : returnType.getTypeSignature();
    String paramSignature =
        Joiner.on("").join(Lists.transform(paramTypes, TypeInfo.TO_TYPE_SIGNATURE));
    return String.format("(%s)%s", paramSignature, returnSignature);
  }
}
