/*
 * Decides whether a type may initialize a new list or set of a given element type; a list also
 * accepts an Integer, while a set needs a collection type.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class CollectionUtil {
    public static boolean isValidListInit(TypeInfo initType, TypeInfo elementType) {
        return initType == ApexTypeInfo.INTEGER || isValidSetInit(initType, elementType);
    }

    public static boolean isValidSetInit(TypeInfo initType, TypeInfo elementType) {
        return initType.getBasicType().isCollection() && isValidTypeArguments(initType, elementType);
    }

    // initType must be a collection whose argument types are exactly typeArguments
    public static boolean isValidTypeArguments(TypeInfo initType, TypeInfo... typeArguments) {
        if (!(initType instanceof CollectionTypeInfo)) { return false; }
        CollectionTypeInfo genericTypeInfo = (CollectionTypeInfo) initType;
        // Only as many argument positions as typeArguments holds are compared, and by identity;
        // extra arguments on initType are not checked, and passing none means any
        // CollectionTypeInfo matches.
        for (int i = 0; i < typeArguments.length; i++) {
            if (genericTypeInfo.getArgumentTypes().get(i) != typeArguments[i]) { return false; }
        }
        return true;
    }
}
