/*
 * Builds type infos for lists, sets, maps, list iterators and parameterized user types, and
 * returns an unresolved type info when an input is unresolved, the argument count does not fit the
 * base type, or nesting is too deep. createParameterizedType is the main entry: it checks for
 * unresolved input first, then branches on the basic type, and finally uses a visitor for user and
 * internal types. Most results pass through one of the two checkDepth overloads, which compare
 * nesting depth against ParameterizedTypeInfo.MAX_SIZE. calcDepth measures that depth recursively
 * for builder-made generic types.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.StandardTypeInfoVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TypeInfoFactory {

    public static CollectionTypeInfo.ListTypeInfo createList(TypeInfo elementType) {
        return new CollectionTypeInfo.ListTypeInfo(elementType);
    }

    public static TypeInfo createListIterator(TypeInfo elementType) {
        return new ParameterizedTypeInfo(InternalTypeInfo.SYSTEM_LIST_ITERATOR, elementType);
    }

    /**
     * The set is built as resolved; checkDepth may then clear the flag on this same object instead
     * of replacing it.
     */
    public static GenericTypeInfo2 createSet(TypeInfo elementType) {
        return checkDepth(new TypeInfoBuilder()
                .setDefiningType(TypeInfoBuilder.SET)
                .setTypeParameters(Lists.newArrayList(elementType))
                .setResolved(true)
                .buildGeneric());
    }

    /**
     * Only a single argument makes a real set; Set with two arguments, for example, becomes an
     * unresolved type over SET.
     */
    private static TypeInfo createSet(List<TypeInfo> typeArguments) {
        return typeArguments.size() == 1
                ? createSet(Iterables.getOnlyElement(typeArguments))
                : UnresolvedTypeInfoFactory.create(TypeInfoBuilder.SET, typeArguments);
    }

    public static MapTypeInfo createMap(TypeInfo keyType, TypeInfo valueType) {
        return new MapTypeInfo.MapTypeInfoImpl(keyType, valueType);
    }

    public static TypeInfo createParameterizedType(TypeInfo type, TypeInfo... argumentTypes) {
        return createParameterizedType(type, Arrays.asList(argumentTypes));
    }

    /**
     * The assertions require a non-null base, a non-null list and at least one argument.
     */
    public static TypeInfo createParameterizedType(TypeInfo type, List<TypeInfo> argumentTypes) {
        assert type != null && argumentTypes != null : "parameters cannot be null";
        assert argumentTypes.size() > 0 : "argument types must be non empty";

        // An unresolved base or any unresolved argument short-circuits here, so no concrete
        // generic is ever built from unknown parts.
        if (UnresolvedTypeInfoUtil.isUnresolved(type) || UnresolvedTypeInfoUtil.isUnresolved(argumentTypes)) {
            return UnresolvedTypeInfoFactory.create(type, argumentTypes);
        }

        // LIST needs exactly one argument and MAP exactly two; any other count yields an
        // unresolved type.
        switch (type.getBasicType()) {
            case LIST:
                return argumentTypes.size() == 1
                        ? checkDepth(createList(argumentTypes.get(0)))
                        : UnresolvedTypeInfoFactory.create(type, argumentTypes);

            case SET:
            // A NULL basic type takes the same path as SET.
            case NULL:
                return createSet(argumentTypes);

            case MAP:
                return argumentTypes.size() == 2
                        ? checkDepth(createMap(argumentTypes.get(0), argumentTypes.get(1)))
                        : UnresolvedTypeInfoFactory.create(type, argumentTypes);
            default:
                // do nothing
        }

        // Remaining types go to a visitor: a user type needs as many arguments as it declares,
        // SYSTEM_LIST_ITERATOR needs one, and everything else becomes unresolved.
        return type.accept(new StandardTypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(TypeInfo type) {
                return UnresolvedTypeInfoFactory.create(type, argumentTypes);
            }

            @Override
            public TypeInfo visit(UserTypeInfo type) {
                return type.getArgumentTypes().size() == argumentTypes.size()
                        ? checkDepth(new ParameterizedTypeInfo(type, argumentTypes))
                        : _default(type);
            }

            @Override
            public TypeInfo visit(InternalTypeInfo type) {
                return type == InternalTypeInfo.SYSTEM_LIST_ITERATOR && argumentTypes.size() == 1
                        ? new ParameterizedTypeInfo(type, argumentTypes)
                        : _default(type);
            }
        });
    }

    /**
     * A type nested deeper than MAX_SIZE is wrapped as unresolved; otherwise the same instance is
     * returned.
     */
    private static TypeInfo checkDepth(GenericTypeInfo type) {
        return type.getDepth() > ParameterizedTypeInfo.MAX_SIZE
                ? UnresolvedTypeInfoFactory.create(type)
                : type;
    }

    /**
     * Unlike the other overload, this one mutates the given object and returns it.
     */
    private static GenericTypeInfo2 checkDepth(GenericTypeInfo2 type) {
        if (calcDepth(type) > ParameterizedTypeInfo.MAX_SIZE) {
            type.setResolved(false);
        }
        return type;
    }

    public static int calcDepth(GenericTypeInfo2 type) {
        return calcDepth(type, 0);
    }

    /**
     * Each argument scores startingValue + 1 if plain, that plus its own depth if a
     * GenericTypeInfo, or a recursive call one level down if a GenericTypeInfo2; the maximum wins.
     * Example: for Set<Set<String>> from 0, the inner set recurses with 1, String scores 2, so the
     * depth is 2. Once startingValue reaches MAX_SIZE the method returns at once, just past the
     * limit, which bounds the recursion. An empty argument list makes Collections.max throw
     * NoSuchElementException.
     */
    public static int calcDepth(GenericTypeInfo2 type, final int startingValue) {
        if (startingValue >= ParameterizedTypeInfo.MAX_SIZE) {
            return startingValue + 1;
        }

        // Lists.transform gives a lazy view, so the visitor runs for each argument while
        // Collections.max iterates.
        List<Integer> argDepths = Lists.transform(type.getTypeArguments(), new Function<TypeInfo, Integer>() {
            @Override
            public Integer apply(TypeInfo typeInfo) {
                return typeInfo.accept(new TypeInfoVisitor.GenericDefault<Integer>() {
                    @Override
                    protected Integer generic(GenericTypeInfo type) {
                        return type.getDepth() + startingValue + 1;
                    }

                    @Override
                    protected Integer _default(TypeInfo type) {
                        return startingValue + 1;
                    }

                    @Override
                    public Integer visit(GenericTypeInfo2 type) {
                        return calcDepth(type, startingValue + 1);
                    }
                });
            }
        });

        return Collections.max(argDepths);
    }
}
