package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.member.method.Parameter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

/**
 * Class used to convert argument types in parameter types back and forth.
 */
public class ArgumentTypeInfoConverter {
    /** Converts all argument types into the object type. */
    public static List<Parameter> convertTypes(List<Parameter> parameters) {
        // Returns an immutable list; the input list is not modified.
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();
        for (Parameter parameter : parameters) {
            builder.add(new Parameter(
                parameter.getName(),
                getType(parameter.getType()),
                parameter.getModifiers()));
        }
        return builder.build();
    }

    /**
     * Converts all argument types back into their original types given the oldTypeToNewType map for who the parameterized
     * type belonged to.
     */
    public static List<Parameter> convertTypes(Map<ArgumentTypeInfo, TypeInfo> oldTypeToNewType, List<Parameter> parameters) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();
        for (Parameter parameter : parameters) {
            builder.add(new Parameter(
                parameter.getName(),
                getType(oldTypeToNewType, parameter.getType()),
                parameter.getModifiers()));
        }
        return builder.build();
    }

    /**
     * Maps old ArgumentTypeInfos back into their original types
     */
    public static TypeInfo getType(final Map<ArgumentTypeInfo, TypeInfo> oldTypeToNewType, TypeInfo type) {
        // Rebuilds the type with every argument type replaced; non-generic types are returned
        // unchanged.
        return type.accept(new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            @Override
            public TypeInfo visit(CollectionTypeInfo type) {
                return genericVisit(type);
            }

            @Override
            public TypeInfo visit(MapTypeInfo type) {
                return genericVisit(type);
            }

            @Override
            public TypeInfo visit(GenericTypeInfo type) {
                return genericVisit(type);
            }

            // ArgumentTypes can have component types that are also argument types which need to be visited as well.
            public TypeInfo genericVisit(GenericTypeInfo type) {
                List<TypeInfo> transformedArgumentTypes = Lists.newArrayList();
                for (TypeInfo argumentType : type.getArgumentTypes()) {
                    transformedArgumentTypes.add(ArgumentTypeInfoConverter.getType(oldTypeToNewType, argumentType));
                }

                // Always builds a new parameterized type, even when no argument changed.
                return TypeInfoFactory.createParameterizedType(type.getType(), transformedArgumentTypes);
            }

            @Override
            public TypeInfo visit(ArgumentTypeInfo type) {
                if (oldTypeToNewType.containsKey(type)) {
                    return oldTypeToNewType.get(type);
                }

                // An unmapped argument type is left as is when assertions are disabled.
                assert (false) : "every argument type info should have a match in the map";
                return type;
            }
        });
    }

    /**
     * Gets the type for compilation. If the type contains a component type that is a generic argument, then the entire
     * type is coerced down to be object (since this is how its expected to be represented in bytecode).
     * Otherwise, the type is left alone.
     */
    public static TypeInfo getType(TypeInfo type) {
        // Any generic whose arguments contain an argument type anywhere, e.g. List of Map of
        // String to T, becomes Object as a whole.
        return type.accept(new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            @Override
            public TypeInfo visit(CollectionTypeInfo type) {
                return genericVisit(type);
            }

            @Override
            public TypeInfo visit(MapTypeInfo type) {
                return genericVisit(type);
            }

            @Override
            public TypeInfo visit(GenericTypeInfo type) {
                return genericVisit(type);
            }

            // ArgumentTypes can have component types that are also argument types which need to be visited as well.
            public TypeInfo genericVisit(GenericTypeInfo type) {
                for (TypeInfo argumentType : type.getArgumentTypes()) {
                    // Identity comparison works because getType returns the same instance when it
                    // changes nothing.
                    if (ArgumentTypeInfoConverter.getType(argumentType) != argumentType) {
                        return ApexTypeInfo.OBJECT;
                    }
                }

                return type;
            }

            @Override
            public TypeInfo visit(ArgumentTypeInfo type) {
                return ApexTypeInfo.OBJECT;
            }
        });
    }
}
