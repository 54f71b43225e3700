package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.member.method.ReifiedMethodInfo;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Creates a BCL method table for a given parameterized type.
 * All correspondences are resolved such that a method of Set
 * with signature `T get()` parameterized to Set<Object> will end
 * up having signature `Object get()`.
 */
public class ReifiedMethodsInitializer implements Initializer<MethodTable, TypeInfo> {

    /**
     * Builds the table from the root unreified type, so a type reified from an already reified one
     * still resolves against the original declarations rather than an intermediate copy.
     */
    public MethodTable get(TypeInfo firstType) {
        GenericTypeInfo parameterizedType = GenericTypeInfoUtil.asGenericType(firstType);
        assert parameterizedType.getUnreifiedType() != null : "using an unreified type for"
              + " a reified table makes no sense";
        return createClonedMethods(parameterizedType, parameterizedType.getRootUnreifiedType());
    }

    // Clones the methods of the rawType and then lowers
    // applicable methods to the parameterizedType.
    private MethodTable createClonedMethods(GenericTypeInfo parameterizedType, TypeInfo rawType) {
        // Maps each type parameter of the raw type to its argument, for example T to String for
        // Set<String>; every cloned signature is rewritten through this one map.
        Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> resolutionMap =
              ArgumentTypeInfoConverter.getResolutionMap(parameterizedType, rawType);

        MethodTable result = new MethodTableImpl();
        ErrorCollector errorCollector = ErrorCollector.create();
        // Duplicates are collected rather than thrown one at a time, so a single failure reports
        // every clash found in both loops.
        for (MethodInfo m : rawType.methods().all()) {
            // clone the method, lowered to the parameterizedType
            MethodInfo cloned = new ReifiedMethodInfo(
                  m,
                  ArgumentTypeInfoConverter.convertType(resolutionMap, m.getReturnType()),
                  ArgumentTypeInfoConverter.convertTypes(resolutionMap, m.getParameters()),
                  parameterizedType);
            result.addNoDuplicatesAllowed(errorCollector,  cloned);
        }

        // Add additional methods
        for (MethodInfo m : getAdditionalMethods(parameterizedType)) {
            result.addNoDuplicatesAllowed(errorCollector, m);
        }
        // Errors must be thrown before resolve, so an invalid table is never resolved or returned.
        errorCollector.throwIfAny();
        result.resolve();
        return result;
    }

    // Returns a list of additional methods required for a reified type.
    private List<MethodInfo> getAdditionalMethods(final GenericTypeInfo parameterizedType) {
        return parameterizedType.accept(new TypeInfoVisitor.Default<List<MethodInfo>>() {
            @Override
            protected List<MethodInfo> _default(TypeInfo type) {
                return Collections.emptyList();
            }

            @Override
            public List<MethodInfo> visit(GenericTypeInfo type) {
                // Only maps get extra methods; every other generic type, such as List or Set, gets
                // none.
                if (!CollectionTypeInfoUtil.isMap(type)) {
                    return _default(parameterizedType);
                }
                TypeInfo keyType = CollectionTypeInfoUtil.getKeyType(type);
                TypeInfo valueType = CollectionTypeInfoUtil.getValueType(type);

                // Map<Double, Double> gets three extra puts covering every mix of Double and
                // Decimal in key and value, beyond the cloned put(Double, Double).
                if (keyType.equals(TypeInfos.DOUBLE)) {
                    // a Double key needs an extra method of signature `Object put(Decimal, valueType);`
                    if (valueType.equals(TypeInfos.DOUBLE)) {
                        return Arrays.asList(
                              MapMethods.buildPut(TypeInfos.DOUBLE, TypeInfos.DECIMAL),
                              MapMethods.buildPut(TypeInfos.DECIMAL, TypeInfos.DOUBLE),
                              MapMethods.buildPut(TypeInfos.DECIMAL, TypeInfos.DECIMAL));
                    } else {
                        return Lists.newArrayList(MapMethods.buildPut(TypeInfos.DECIMAL, valueType));
                    }
                } else if (valueType.equals(TypeInfos.DOUBLE)) {
                    // a Double value needs an extra method of signature `Object put(keyType, Decimal);`
                    return Lists.newArrayList(MapMethods.buildPut(keyType, TypeInfos.DECIMAL));
                }
                return Collections.emptyList();
            }
        });
    }

}
