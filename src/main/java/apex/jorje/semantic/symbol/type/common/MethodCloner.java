/*
 * Builds the method table of a concrete generic type. It copies every method of the type's
 * placeholder form and replaces each type parameter with the matching concrete argument. The
 * placeholder's arguments are mapped to the target's, and each method's return and parameter types
 * are rewritten through that map. Extra Map put overloads are then added for Double keys or
 * values. Duplicate signatures are gathered in one ErrorCollector and thrown together before the
 * table is resolved.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo2;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.util.EqualPairIterator;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.Pair;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MethodCloner {
    /**
     * Table handed back by getUnclonedMethods; cloning does not read it and draws instead on the
     * placeholder type's own methods.
     */
    private final LazyInitializer<MethodTable> unclonedMethods;

    public MethodCloner(LazyInitializer<MethodTable> methods) {
        this.unclonedMethods = methods;
    }

    /**
     * Builds a new table on every call; nothing is cached here, so callers that need one shared
     * table must keep the result.
     */
    public MethodTable get(GenericTypeInfo2 targetType, GenericTypeInfo2 placeholderType) {
        return createClonedMethods(targetType, placeholderType);
    }

    private MethodTable createClonedMethods(
            GenericTypeInfo2 targetType, GenericTypeInfo2 placeholderType) {
        // ImmutableMap.Builder.build rejects duplicate keys, so a repeated placeholder would fail
        // here with IllegalArgumentException.
        ImmutableMap.Builder<ArgumentTypeInfo, TypeInfo> builder = ImmutableMap.builder();
        List<ArgumentTypeInfo> placeholderInfos = new ArrayList<>();
        // Every argument of the placeholder type must be an ArgumentTypeInfo; any other kind fails
        // this cast with ClassCastException.
        for (TypeInfo typeInfo : placeholderType.getTypeArguments()) {
            placeholderInfos.add((ArgumentTypeInfo) typeInfo);
        }
        // Walks the placeholder list and the target's arguments together, so List<T> against
        // List<String> maps T to String.
        for (Pair<ArgumentTypeInfo, TypeInfo> pair :
                EqualPairIterator.iterable(placeholderInfos, targetType.getTypeArguments())) {
            builder.put(pair.left, pair.right);
        }
        Map<ArgumentTypeInfo, TypeInfo> unparameterizedToParameterized = builder.build();
        MethodTable clonedMethods = new MethodTableImpl();
        ErrorCollector errors = ErrorCollector.create();
        // Each copy keeps the source method's name, modifiers, signature for emitting and
        // validators, but takes the target as its defining type.
        for (MethodInfo method : placeholderType.methods().all()) {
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
                            .setDefiningType(targetType)
                            .setGenerated(method.getGenerated())
                            .setDuckTyped(method.isDuckTyped())
                            .setValidators(method.getValidators())
                            .build();
            // Links the copy back to the method it came from and keeps its canonical name, neither
            // of which the builder sets.
            cloneMethod.setMethodInterface(method);
            cloneMethod.setCanonicalName(method.getCanonicalName());
            // Errors go to the collector rather than stopping the loop, so every clash is reported
            // at once.
            clonedMethods.addNoDuplicatesAllowed(errors, cloneMethod);
        }
        for (MethodInfo method : getAdditionalMethods(targetType)) {
            clonedMethods.addNoDuplicatesAllowed(errors, method);
        }
        // Throwing here, before resolve, means resolve never runs on a table that holds clashing
        // methods.
        errors.throwIfAny();
        clonedMethods.resolve();
        return clonedMethods;
    }

    /**
     * Only a MapTypeInfo gets extra methods; every other type gets an empty list.
     */
    private List<MethodInfo> getAdditionalMethods(GenericTypeInfo2 parameterizedType) {
        return parameterizedType.accept(
                new TypeInfoVisitor.Default<List<MethodInfo>>() {
                    @Override
                    protected List<MethodInfo> _default(TypeInfo type) {
                        return Collections.emptyList();
                    }

                    @Override
                    public List<MethodInfo> visit(MapTypeInfo type) {
                        TypeInfo keyType = type.getKeyType();
                        TypeInfo valueType = type.getValueType();
                        // Lets Decimal stand in for Double when putting. Map<Double, String> gains
                        // put(Decimal, String), and Map<String, Double> gains put(String,
                        // Decimal). Map<Double, Double> gains the three other mixes of Double and
                        // Decimal.
                        if (keyType.equals(ApexTypeInfo.DOUBLE)) {
                            if (valueType.equals(ApexTypeInfo.DOUBLE)) {
                                return Arrays.asList(
                                        MapMethods.putMethod(
                                                ApexTypeInfo.DOUBLE, ApexTypeInfo.DECIMAL),
                                        MapMethods.putMethod(
                                                ApexTypeInfo.DECIMAL, ApexTypeInfo.DOUBLE),
                                        MapMethods.putMethod(
                                                ApexTypeInfo.DECIMAL, ApexTypeInfo.DECIMAL));
                            }
                            return Lists.newArrayList(
                                    MapMethods.putMethod(ApexTypeInfo.DECIMAL, valueType));
                        } else if (valueType.equals(ApexTypeInfo.DOUBLE)) {
                            return Lists.newArrayList(
                                    MapMethods.putMethod(keyType, ApexTypeInfo.DECIMAL));
                        }
                        return Collections.emptyList();
                    }
                });
    }

    /**
     * Hands back the table supplied to the constructor, through its LazyInitializer; the cloning
     * path never touches it.
     */
    public MethodTable getUnclonedMethods() {
        return unclonedMethods.get();
    }
}
