/*
 * Public entry points for building a Signature with no defining type, so its readable form shows
 * the bare method name. The varargs and no-parameter overloads both pass into the list overload.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SignatureFactory {
    public static Signature create(String name, TypeInfo returnType, TypeInfo... paramTypes) {
        return create(name, returnType, Arrays.asList(paramTypes));
    }

    public static Signature create(String name, TypeInfo returnType) {
        return create(name, returnType, Collections.<TypeInfo>emptyList());
    }

    public static Signature create(String name, TypeInfo returnType, List<TypeInfo> paramTypes) {
        return new Signature(name, null, returnType, paramTypes);
    }
}
