/*
 * Static queries on TypeInfo values: type-argument checks, element and raw types of collections,
 * SObject list tests, argument counts and resolution checks. Several queries dispatch on the
 * concrete TypeInfo class through TypeInfoVisitor.Default subclasses. These override only the
 * cases they handle and send the rest to _default.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.util.EqualPairIterator;
import apex.jorje.semantic.util.Pair;

import java.util.Arrays;
import java.util.List;

public class TypeInfoUtil {
    private TypeInfoUtil() {}

    public static boolean isUserGenericInterface(TypeInfo t) {
        return t instanceof GenericTypeInfo
                && t.getBasicType() == BasicType.APEX_OBJECT
                && t.getUnitType() == UnitType.INTERFACE;
    }


    /**
     * True only when t is generic and typeArguments equal its argument types one to one, in order;
     * for example Map<String,Integer> matches (String, Integer) but not (Integer, String) or
     * (String).
     */
    public static boolean isValidTypeArguments(TypeInfo t, TypeInfo... typeArguments) {
        return isValidTypeArguments(t, Arrays.asList(typeArguments));
    }

    private static boolean isValidTypeArguments(TypeInfo t, List<TypeInfo> typeArguments) {
        if (!(t instanceof GenericTypeInfo)) {
            return false;
        }
        final GenericTypeInfo genericTypeInfo = (GenericTypeInfo) t;
        // The size check comes first, so the pairwise walk below only sees lists of equal length.
        if (typeArguments.size() != genericTypeInfo.getArgumentTypes().size()) {
            return false;
        }
        // for each of the type arguments, validate that they are the same.
        for (Pair<TypeInfo, TypeInfo> pair : EqualPairIterator.iterable(
                genericTypeInfo.getArgumentTypes(), typeArguments)) {
            if (!pair.left.equals(pair.right)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collection types give their declared element type, and a raw List or Set scalar gives
     * Object. Any other type, including a map, throws UnreachableCodeException, so callers must
     * pass a list or set.
     */
    public static TypeInfo getElementType(TypeInfo t) {
        return t.accept(new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            public TypeInfo visit(CollectionTypeInfo t) {
                return t.getElementType();
            }

            @Override
            public TypeInfo visit(ScalarTypeInfo t) {
                if (t.getBasicType() == BasicType.LIST || t.getBasicType() == BasicType.SET) {
                    return ApexTypeInfo.OBJECT;
                }
                throw new UnreachableCodeException();
            }

            @Override
            protected TypeInfo _default(TypeInfo type) {
                // shouldn't get here
                throw new UnreachableCodeException();
            }
        });
    }

    public static TypeInfo getValueType(TypeInfo typeInfo) {
        assert typeInfo instanceof MapTypeInfo;
        return ((MapTypeInfo) typeInfo).getValueType();
    }

    /**
     * The basic-type test short-circuits before getElementType, which throws for types that are
     * not lists or sets.
     */
    public static boolean isSObjectList(TypeInfo type) {
        return type.getBasicType() == BasicType.LIST && getElementType(type).getBasicType() == BasicType.SOBJECT;
    }

    /**
     * Generic means the element is exactly the SObject type and concrete means any other
     * SObject-based type, so List<SObject> is generic and a list of a specific SObject is
     * concrete.
     */
    public static boolean isGenericSObjectList(TypeInfo type) {
        return type.getBasicType() == BasicType.LIST && getElementType(type).equals(ApexTypeInfo.SOBJECT);
    }

    public static boolean isConcreteSObjectList(TypeInfo type) {
        return type.getBasicType() == BasicType.LIST && isConcreteSObject(getElementType(type));
    }

    public static boolean isConcreteSObject(TypeInfo type) {
        return type.getBasicType() == BasicType.SOBJECT && !type.equals(ApexTypeInfo.SOBJECT);
    }

    public static boolean isFastCallType(TypeInfo type) {
        return type.getBasicType().isCollection() || type.equals(InternalTypeInfo.LIST_ITERATOR);
    }

    /**
     * Collections, maps and other generics are replaced by their underlying type through getType,
     * so List<String> yields its unparameterized form; every other type is returned unchanged.
     */
    public static TypeInfo getRawType(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(TypeInfo t) {
                return t;
            }

            @Override
            public TypeInfo visit(CollectionTypeInfo t) {
                return genericVisit(t);
            }

            @Override
            public TypeInfo visit(MapTypeInfo t) {
                return genericVisit(t);
            }

            @Override
            public TypeInfo visit(GenericTypeInfo t) {
                return genericVisit(t);
            }

            public TypeInfo genericVisit(GenericTypeInfo t) {
                return t.getType();
            }
        });
    }

    /**
     * Only the internal list iterator is mapped, to the general iterator type; every other type
     * passes through.
     */
    public static TypeInfo getReturnType(TypeInfo type) {
        return type.equals(InternalTypeInfo.LIST_ITERATOR)
                ? InternalTypeInfo.ITERATOR : type;
    }

    public static boolean isTopLevel(TypeInfo type) {
        return type.getEnclosingType() == null;
    }

    /**
     * A type counts as an exception when Distance.canAssign allows assigning it to the base
     * Exception type.
     */
    public static Boolean isException(SymbolResolver symbols, TypeInfo typeInfo) {
        return Distance.get().canAssign(symbols, typeInfo, ApexTypeInfo.EXCEPTION);
    }

    public static boolean isInnerTypeOfAnonymous(TypeInfo typeInfo) {
        return typeInfo.getEnclosingType() != null &&
                typeInfo.getEnclosingType().getUnitType() == UnitType.ANONYMOUS;
    }

    public static boolean isUnresolved(TypeInfo typeInfo) {
        return typeInfo instanceof UnresolvedTypeInfo;
    }

    /**
     * True if any element is unresolved; an empty list gives false.
     */
    public static boolean isUnresolved(List<TypeInfo> typeInfos) {
        for (TypeInfo typeInfo : typeInfos) {
            if (isUnresolved(typeInfo)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isResolved(TypeInfo typeInfo) {
        return !isUnresolved(typeInfo);
    }

    /**
     * Returns the number of type arguments: 1 for collection types, 2 for maps, and the declared
     * count for generic and standard types. Other types get 1 or 2 by basic type LIST, SET or MAP,
     * else 0.
     */
    public static int getNumberOfArguments(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<Integer>() {
            @Override
            protected Integer _default(TypeInfo type) {
                switch (type.getBasicType()) {
                    case LIST:
                    case SET:
                        return 1;
                    case MAP:
                        return 2;
                }
                return 0;
            }

            @Override
            public Integer visit(CollectionTypeInfo type) {
                return 1;
            }

            @Override
            public Integer visit(MapTypeInfo type) {
                return 2;
            }

            @Override
            public Integer visit(GenericTypeInfo type) {
                return type.getArgumentTypes().size();
            }

            @Override
            public Integer visit(StandardTypeInfo typeInfo) {
                return typeInfo.getArgumentTypes().size();
            }
        });
    }
}
