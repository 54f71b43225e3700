/*
 * Answers questions about collection types from their BasicType, and pulls element, key and value
 * types out of their type arguments. Overloads taking a plain TypeInfo first convert it with
 * GenericTypeInfoUtil.asGenericType, which throws for non-generic types. Sets and lists count as
 * collections, while maps are checked separately.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Iterables;

public class CollectionTypeInfoUtil {
    private CollectionTypeInfoUtil() {
    }

    public static TypeInfo getElementType(TypeInfo type) {
        return getElementType(GenericTypeInfoUtil.asGenericType(type));
    }

    public static TypeInfo getElementType(GenericTypeInfo type) {
        // Requires exactly one type argument, as in List<String>; Iterables.getOnlyElement throws
        // on zero or several, so maps must use the key and value getters.
        return Iterables.getOnlyElement(type.getTypeArguments());
    }

    public static TypeInfo getKeyType(TypeInfo type) {
        return getKeyType(GenericTypeInfoUtil.asGenericType(type));
    }

    public static TypeInfo getKeyType(GenericTypeInfo type) {
        assert (isMap(type));
        return type.getTypeArguments().get(0);
    }

    public static TypeInfo getValueType(TypeInfo type) {
        return getValueType(GenericTypeInfoUtil.asGenericType(type));
    }

    public static TypeInfo getValueType(GenericTypeInfo type) {
        assert (isMap(type));
        return type.getTypeArguments().get(1);
    }

    public static boolean isSet(TypeInfo type) {
        return type.getBasicType() == BasicType.SET;
    }

    public static boolean isList(TypeInfo type) {
        return type.getBasicType() == BasicType.LIST;
    }

    public static boolean isMap(TypeInfo type) {
        return type.getBasicType() == BasicType.MAP;
    }

    public static boolean isCollection(TypeInfo type) {
        return isSet(type) || isList(type);
    }

    public static boolean isMapOrCollection(TypeInfo type) {
        return isCollection(type) || isMap(type);
    }
}
