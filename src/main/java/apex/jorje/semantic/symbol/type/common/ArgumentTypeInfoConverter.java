/*
 * Rewrites types and parameter lists that mention type parameters (ArgumentTypeInfo).
 * getResolutionMap pairs a generic base type's parameters with a concrete type's arguments.
 * convertType with that map substitutes each parameter and rebuilds generic types argument by
 * argument, while the single-argument convertType instead erases parameters to Object. The
 * convertTypes overloads apply one of the two to every parameter's type and return a new immutable
 * list, keeping names and modifiers.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.ParameterFactory;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.util.PairIterator.Pair;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

public class ArgumentTypeInfoConverter {

    public static List<Parameter> convertTypes(List<Parameter> parameters) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();
        for (Parameter parameter : parameters) {
            // Each parameter is recreated with its converted type, so the input list itself is not
            // modified.
            builder.add(ParameterFactory.create(parameter.getName(), convertType(parameter.getType()), parameter.getModifiers()));
        }
        return builder.build();
    }

    public static List<Parameter> convertTypes(final Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> oldTypeToNewType,
                                                     List<Parameter> parameters) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();
        for (Parameter parameter : parameters) {
            builder.add(ParameterFactory.create(parameter.getName(),
                    convertType(oldTypeToNewType, parameter.getType()),
                    parameter.getModifiers()));
        }
        return builder.build();
    }

    public static TypeInfo convertType(final Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> oldTypeToNewType,
                                        TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            @Override
            public TypeInfo visit(GenericTypeInfo type) {
                List<TypeInfo> transformedArgumentTypes = Lists.newArrayList();
                for (TypeInfo argumentType : type.getTypeArguments()) {
                    transformedArgumentTypes.add(convertType(oldTypeToNewType, argumentType));
                }
                // Example: with T mapped to String, List<T> becomes a new generic type with
                // argument String, and List<Map<T, Integer>> is rebuilt at both levels.
                return GenericTypeInfoFactory.create(type, transformedArgumentTypes);
            }

            @Override
            public TypeInfo visit(ArgumentTypeInfo type) {
                // A parameter missing from the map is an error rather than being left unchanged,
                // and the message lists the known keys.
                if (oldTypeToNewType.containsKey(type.getEquivalenceWrapper())) {
                    return oldTypeToNewType.get(type.getEquivalenceWrapper());
                } else {
                    throw new IllegalArgumentException(
                            "Could not convert type " + type.getApexName() + ". No mapping found. Known convertable types were: [" +
                                    Joiner.on(",").join(oldTypeToNewType.keySet()) + "]");
                }
            }
        });
    }

    /**
     * Recursive method that takes a type and returns the type without any argument types through type erasure
     */
    public static TypeInfo convertType(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            public TypeInfo visit(GenericTypeInfo type) {
                // Erasure is all or nothing: if any argument changes when erased, as in List<T> or
                // Map<String, List<T>>, the whole type becomes Object. Otherwise the same instance
                // is returned, which is what makes this identity check work one level up.
                for (TypeInfo argumentType : type.getTypeArguments()) {
                    if (convertType(argumentType) != argumentType) {
                        return TypeInfos.OBJECT;
                    }
                }
                return type;
            }

            @Override
            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            @Override
            public TypeInfo visit(ArgumentTypeInfo type) {
                return TypeInfos.OBJECT;
            }
        });
    }

    public static Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> getResolutionMap(GenericTypeInfo targetType, TypeInfo rootUnreifiedType) {
        ImmutableMap.Builder<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> builder = ImmutableMap.builder();
        // Parameters and arguments are paired by position, so Map<K, V> against Map<String,
        // Integer> gives K to String and V to Integer. ImmutableMap.Builder rejects a repeated key
        // when built.
        for (final Pair<TypeInfo, TypeInfo> pair : EqualPairIterator.iterable(rootUnreifiedType.getTypeArguments(), targetType.getTypeArguments())) {
            pair.left.accept(new TypeInfoVisitor.Default<Void>() {

                @Override
                protected Void _default(TypeInfo type) {
                    // Every type argument of the root unreified type must be a parameter; any
                    // concrete argument there aborts the whole map.
                    throw new IllegalArgumentException("The placeholder type must only contain ArgumentTypeInfo, but found a type of class: " + pair.left.getClass().getSimpleName());
                }

                @Override
                public Void visit(ArgumentTypeInfo type) {
                    builder.put(type.getEquivalenceWrapper(), pair.right);
                    return null;
                }
            });
        }
        return builder.build();
    }
}
