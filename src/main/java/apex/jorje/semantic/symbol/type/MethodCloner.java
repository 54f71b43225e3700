/*
 * Builds the method table of a parameterized generic type by copying every method of its
 * unparameterized type and substituting the type arguments. The constructor picks the placeholder
 * argument types of the unparameterized type. get builds the table on its first call and caches
 * it. createClonedMethods pairs those placeholders, in order, with the parameterized type's actual
 * arguments, rewrites each method's return and parameter types through that mapping, and resolves
 * the finished table.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.bcl.SetMethods;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.util.EqualPairIterator;
import apex.jorje.semantic.util.Pair;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Used to clone methods in a generic from the unparameterized type to the parameterized type.
 */
class MethodCloner {
    private final GenericTypeInfo parameterizedType;
    /**
     * Placeholder argument types in declaration order; they are paired by position with the
     * parameterized type's arguments, so their order must match that list.
     */
    private final Collection<ArgumentTypeInfo> argumentTypes;
    private final TypeInfo unparameterizedType;
    /**
     * Null until the first get call, then holds the cached table.
     */
    private MethodTable clonedMethods;

    public MethodCloner(GenericTypeInfo parameterizedType, TypeInfo unparameterizedType) {
        this.parameterizedType = parameterizedType;
        this.unparameterizedType = unparameterizedType;
        // User-defined generics declare their own placeholders, while the built-in List, Set and
        // Map use fixed placeholders; Map supplies two, key before value, to line up with
        // Map<K,V>.
        if (unparameterizedType instanceof UserTypeInfo) {
            this.argumentTypes = ((UserTypeInfo) unparameterizedType).getArgumentTypes().values();
        } else if (unparameterizedType.equals(ApexTypeInfo.LIST)) {
            this.argumentTypes = ImmutableList.of(ListMethods.ELEMENT_TYPE);
        } else if (unparameterizedType.equals(ApexTypeInfo.SET)) {
            this.argumentTypes = ImmutableList.of(SetMethods.ELEMENT_TYPE);
        } else if (unparameterizedType.equals(ApexTypeInfo.MAP)) {
            this.argumentTypes = ImmutableList.of(MapMethods.KEY_TYPE, MapMethods.VALUE_TYPE);
        } else {
            // something went terribly wrong here
            assert false : "this type can't be parameterized: " + unparameterizedType;
            this.argumentTypes = Collections.<ArgumentTypeInfo>emptyList();
        }
    }

    /**
     * Later calls return the same table, so the cloning work runs once per cloner.
     */
    public MethodTable get() {
        if (clonedMethods == null) {
            clonedMethods = createClonedMethods();
        }
        return clonedMethods;
    }

    private MethodTable createClonedMethods() {
        // associate the argument types of the unparameterized type with the argument types of the parameterized
        // type so we can lookup the corresponding parameterized type of an unparameterized type
        Map<ArgumentTypeInfo, TypeInfo> unparameterizedToParameterized;
        // For example, cloning Map for Map<String, Integer> pairs KEY_TYPE with String and
        // VALUE_TYPE with Integer; ImmutableMap rejects a repeated placeholder when built.
        ImmutableMap.Builder<ArgumentTypeInfo, TypeInfo> builder = ImmutableMap.builder();
        for (Pair<ArgumentTypeInfo, TypeInfo> pair : EqualPairIterator.iterable(
                argumentTypes, parameterizedType.getArgumentTypes())) {
            builder.put(pair.left, pair.right);
        }
        unparameterizedToParameterized = builder.build();

        MethodTable clonedMethods = new MethodTableImpl();
        // the errors should not happen because they'd happen against the unparameterized type
        ErrorCollector errors = ErrorCollector.create();
        for (MethodInfo method : this.unparameterizedType.methods().all()) {
            // clone the method, replacing any occurrences of argument types with the corresponding parameterized type
            final MethodInfo cloneMethod = MethodInfo.builder()
                    // return types
                    .setReturnType(ArgumentTypeInfoConverter.getType(unparameterizedToParameterized,
                            method.getReturnType()))
                    // argument types
                    .setParameters(ArgumentTypeInfoConverter.convertTypes(unparameterizedToParameterized,
                            method.getParameters()))
                    .setEmitSignature(method.getEmitSignature())
                    .setName(method.getIdentifier())
                    .setModifiers(method.getModifiers())
                    .setConstructor(method.isConstructor())
                    .setDefiningType(parameterizedType)
                    .setGenerated(method.getGenerated())
                    .build();
            // The clone keeps a link to its source method and that method's canonical name,
            // neither of which the builder above sets.
            cloneMethod.setMethodInterface(method);
            cloneMethod.setCanonicalName(method.getCanonicalName());
            // Duplicate signatures are recorded in the collector rather than thrown, then raised
            // together after the loop.
            clonedMethods.addNoDuplicatesAllowed(errors, cloneMethod);
        }
        errors.throwIfAny();

        // Resolution runs only after every clone is added, so it sees the complete table.
        clonedMethods.resolve();
        return clonedMethods;
    }
}
