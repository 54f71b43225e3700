package apex.jorje.semantic.symbol.type;

import java.util.Arrays;
import java.util.List;

public class GenericTypeInfoFactory {

    public static GenericTypeInfo createList(TypeInfo elementType) {
        return create(TypeInfos.LIST, elementType);
    }

    public static GenericTypeInfo createListIterator(TypeInfo elementType) {
        return create(WrapperTypeInfos.SYSTEM_LIST_ITERATOR, elementType);
    }

    public static GenericTypeInfo createSet(TypeInfo elementType) {
        return create(TypeInfos.SET, elementType);
    }

    public static GenericTypeInfo createMap(TypeInfo keyType, TypeInfo valueType) {
        return create(TypeInfos.MAP, keyType, valueType);
    }

    public static GenericTypeInfo create(TypeInfo type, TypeInfo... argumentTypes) {
        return create(type, Arrays.asList(argumentTypes));
    }

    /**
    * Create a generic type info instance.
    * This can be an unresolved type info
    @param unreifiedType the type the generic is modeling ('this')
    @param argumentTypes the types which define what types this generic contains e.g. set<String>
    @return If the unreifiedType is unresolved OR any of the arguments are unresolved return
    *       an unresolved wrapper.
    */
    public static GenericTypeInfo create(TypeInfo unreifiedType, List<TypeInfo> argumentTypes) {
        // Returns a resolved GenericTypeInfo only if the base type and every argument are
        // resolved; otherwise it returns an unresolved wrapper.
        assert unreifiedType != null && argumentTypes != null : "parameters cannot be null";
        assert !argumentTypes.isEmpty() : "argument types must be non empty";

        if (unreifiedType.isResolved() && !isUnresolved(argumentTypes)) {
            return GenericTypeInfo.builder()
                    .setUnreifiedType(unreifiedType)
                    .setTypeArguments(argumentTypes)
                    .build();
        } else {
            return UnresolvedTypeInfoFactory.create(unreifiedType, argumentTypes);
        }
    }

    private static boolean isUnresolved(List<TypeInfo> argumentTypes) {
        for (TypeInfo argumentType : argumentTypes) {
            if (!argumentType.isResolved()) {
                return true;
            }
        }
        return false;
    }
}
