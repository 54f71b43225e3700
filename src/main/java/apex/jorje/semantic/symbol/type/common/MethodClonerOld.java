/*
 * Builds and caches the method table of one parameterized generic type from the methods of its
 * unparameterized form. The constructor works out which placeholder types the unparameterized form
 * declares. The first call to get builds the table: it maps those placeholders to the
 * parameterized type's argument types in order, rewrites each method's return and parameter types,
 * and adds extra Map put overloads for Double keys or values. Clashing methods are collected and
 * thrown together before the table is resolved.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.bcl.ListIteratorMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.bcl.SetMethods;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.util.EqualPairIterator;
import apex.jorje.semantic.util.Pair;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MethodClonerOld {
    protected final GenericTypeInfo parameterizedType;
    /**
     * Placeholders of the unparameterized type, in the order they are paired with the
     * parameterized type's argument types.
     */
    protected final Collection<ArgumentTypeInfo> argumentTypes;
    protected final TypeInfo unparameterizedType;
    /**
     * Cache filled by the first call to get; null until then.
     */
    private MethodTable clonedMethods;

    public MethodClonerOld(
            GenericTypeInfo parameterizedType,
            TypeInfo unparameterizedType) {
        this.parameterizedType = parameterizedType;
        this.unparameterizedType = unparameterizedType;
        // Chooses placeholders by kind of type: a standard type lists its own, and the built-in
        // List, Set and Map use the shared placeholders of their method tables. The system list
        // iterator uses its element placeholder.
        this.argumentTypes = unparameterizedType.accept(new TypeInfoVisitor.Default<Collection<ArgumentTypeInfo>>() {
            @Override
            protected Collection<ArgumentTypeInfo> _default(TypeInfo type) {
                // Any other type is a misuse; with assertions off this yields no placeholders, so
                // the substitution map ends up empty.
                assert false : "Tried to parameterize a type that is not parameterizable";
                return Collections.emptyList();
            }

            @Override
            public Collection<ArgumentTypeInfo> visit(StandardTypeInfo type) {
                return type.getArgumentTypes().values();
            }

            @Override
            public Collection<ArgumentTypeInfo> visit(ScalarTypeInfo type) {
                switch(type.getBasicType()) {
                case LIST:
                    return ImmutableList.of(ListMethods.ELEMENT_TYPE);
                case SET:
                    return ImmutableList.of(SetMethods.ELEMENT_TYPE);
                case MAP:
                    // Key before value, matching the order of a Map's two type arguments, for
                    // example String then Integer in Map<String, Integer>.
                    return ImmutableList.of(MapMethods.KEY_TYPE, MapMethods.VALUE_TYPE);
                default:
                    return _default(type);
                }
            }

            @Override
            public Collection<ArgumentTypeInfo> visit(InternalTypeInfo type) {
                if (type == InternalTypeInfo.SYSTEM_LIST_ITERATOR) {
                    return ImmutableList.of(ListIteratorMethods.ELEMENT_TYPE);
                }
                return _default(type);
            }
        });
    }

    /**
     * The first call builds the table and stores it; later calls return that same instance.
     */
    public MethodTable get() {
        MethodTable table;
        if (clonedMethods == null) {
            clonedMethods = table = createClonedMethods();
        } else {
            table = clonedMethods;
        }
        return table;
    }

    private MethodTable createClonedMethods() {
        // Guava's builder rejects a repeated key at build time with IllegalArgumentException.
        ImmutableMap.Builder<ArgumentTypeInfo, TypeInfo> builder = ImmutableMap.builder();
        for (Pair<ArgumentTypeInfo, TypeInfo> pair :
                EqualPairIterator.iterable(argumentTypes, parameterizedType.getArgumentTypes())) {
            builder.put(pair.left, pair.right);
        }
        Map<ArgumentTypeInfo, TypeInfo> unparameterizedToParameterized = builder.build();
        MethodTable clonedMethods = new MethodTableImpl();
        ErrorCollector errors = ErrorCollector.create();
        // Copies take the parameterized type as their defining type. They keep the source method's
        // name, modifiers, signature for emitting and validators.
        for (MethodInfo method : unparameterizedType.methods().all()) {
            MethodInfo cloneMethod =
                    MethodInfo.builder()
                            .setReturnType(
                                    ArgumentTypeInfoConverter.getType(
                                            unparameterizedToParameterized, method.getReturnType()))
                            .setParameters(
                                    ArgumentTypeInfoConverter.convertTypes(
                                            unparameterizedToParameterized, method.getParameters()))
                            .setEmitSignature(method.getEmitSignature())
                            .setName(method.getIdentifier())
                            .setModifiers(method.getModifiers())
                            .setConstructor(method.isConstructor())
                            .setDefiningType(parameterizedType)
                            .setGenerated(method.getGenerated())
                            .setDuckTyped(method.isDuckTyped())
                            .setValidators(method.getValidators())
                            .build();
            // Keeps a link to the source method and its canonical name, neither of which the
            // builder sets.
            cloneMethod.setMethodInterface(method);
            cloneMethod.setCanonicalName(method.getCanonicalName());
            clonedMethods.addNoDuplicatesAllowed(errors, cloneMethod);
        }
        // Added after the copies, so a clash with a copied method is reported through the same
        // collector.
        for (MethodInfo method : getAdditionalMethods()) {
            clonedMethods.addNoDuplicatesAllowed(errors, method);
        }
        // All duplicate errors are thrown before resolve runs, so resolve only sees a table
        // without clashes.
        errors.throwIfAny();
        clonedMethods.resolve();
        return clonedMethods;
    }

    /**
     * Only a Map type gets extra methods; any other type gets an empty list.
     */
    private List<MethodInfo> getAdditionalMethods() {
        return parameterizedType.accept(new TypeInfoVisitor.Default<List<MethodInfo>>() {
            @Override
            protected List<MethodInfo> _default(TypeInfo type) {
                return Collections.emptyList();
            }

            @Override
            public List<MethodInfo> visit(MapTypeInfo type) {
                final TypeInfo keyType = type.getKeyType();
                final TypeInfo valueType = type.getValueType();
                // Lets a Decimal be put where a Double is declared. Map<Double, Double> gains the
                // three other mixes of Double and Decimal. Map<Double, V> gains put(Decimal, V),
                // and Map<K, Double> gains put(K, Decimal).
                if (keyType.equals(ApexTypeInfo.DOUBLE)) {
                    if (valueType.equals(ApexTypeInfo.DOUBLE)) {
                        return Arrays.asList(
                                MapMethods.putMethod(ApexTypeInfo.DOUBLE, ApexTypeInfo.DECIMAL),
                                MapMethods.putMethod(ApexTypeInfo.DECIMAL, ApexTypeInfo.DOUBLE),
                                MapMethods.putMethod(ApexTypeInfo.DECIMAL, ApexTypeInfo.DECIMAL));
                    }
                    return Lists.newArrayList(MapMethods.putMethod(ApexTypeInfo.DECIMAL, valueType));
                } else if (valueType.equals(ApexTypeInfo.DOUBLE)) {
                    return Lists.newArrayList(MapMethods.putMethod(keyType, ApexTypeInfo.DECIMAL));
                }
                return Collections.emptyList();
            }
        });
    }
}
