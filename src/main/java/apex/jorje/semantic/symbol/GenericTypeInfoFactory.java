/*
 * Turns a base type plus type arguments into a parameterized type. List and Set need exactly one
 * argument and Map exactly two; a wrong count raises a CompilationException at the given location.
 * These three become the dedicated collection type classes, built from the arguments alone. Any
 * other base type, with any number of arguments, is wrapped in GenericTypeInfoImpl.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.data.Loc;
import apex.jorje.semantic.exception.CompilationException;

import java.util.Arrays;
import java.util.List;

public class GenericTypeInfoFactory {

    public static TypeInfo create(Loc loc, TypeInfo type, TypeInfo... argumentTypes) {
        return create(loc, type, Arrays.asList(argumentTypes));
    }


    public static TypeInfo create(Loc loc, TypeInfo type, List<TypeInfo> argumentTypes) {

        if (type.getBasicType() == BasicType.LIST) {
            if (argumentTypes.size() != 1) {
                throw new CompilationException(loc, "List must have exactly one typed argument.");
            }
            return new CollectionTypeInfo.ListTypeInfoImpl(argumentTypes.get(0));
        } else if (type.getBasicType() == BasicType.SET) {
            if (argumentTypes.size() != 1) {
                throw new CompilationException(loc,"Set must have exactly one typed argument.");
            }
            return new CollectionTypeInfo.SetTypeInfoImpl(argumentTypes.get(0));
        } else if (type.getBasicType() == BasicType.MAP) {
            if (argumentTypes.size() != 2) {
                throw new CompilationException(loc,"Map must have exactly two typed argument.");
            }
            return new CollectionTypeInfo.MapTypeInfoImpl(argumentTypes.get(0), argumentTypes.get(1));
        }
        return new GenericTypeInfoImpl(type, argumentTypes);
    }

}
