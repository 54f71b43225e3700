package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableSet;

import java.util.Map;

/**
 * Updates a BCL's parent table with types lowered to the
 * correct parameterized types.
 *
 * Considers the following example:
 * Set<String> s;  ==> Class ApexSet<T> implements Collection<T>
 * Collection<T> collection = s;  ==> resolves to Collection<String>
 */
public class ReifiedParentsInitializer implements Initializer<ParentTable, TypeInfo> {

    public ParentTable get(TypeInfo firstType) {
        GenericTypeInfo parameterizedType = GenericTypeInfoUtil.asGenericType(firstType);
        assert parameterizedType.getUnreifiedType() != null : "using an unreified type for"
              + " a reified table makes no sense";
        return createClonedParents(parameterizedType, parameterizedType.getRootUnreifiedType());
    }

    // Clones the parents of the input and lowers applicable parents
    // to the parameterizedType
    private ParentTable createClonedParents(GenericTypeInfo parameterizedType, TypeInfo rawType) {
        // Same parameter-to-argument map as the method table uses, so parents and method
        // signatures agree on what each type parameter becomes.
        Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> resolutionMap =
              ArgumentTypeInfoConverter.getResolutionMap(parameterizedType, rawType);

        // A type with no super type keeps null here; converting it would pass null to the
        // converter.
        TypeInfo superType = (rawType.parents().superType() == null)
              ? null
              : ArgumentTypeInfoConverter.convertType(resolutionMap, rawType.parents().superType());

        // An ImmutableSet keeps the declared interface order and drops an interface that appears
        // twice after conversion.
        ImmutableSet.Builder<TypeInfo> interfaces = ImmutableSet.builder();
        for (TypeInfo t : rawType.parents().immediateInterfaces()) {
            interfaces.add(ArgumentTypeInfoConverter.convertType(resolutionMap, t));
        }
        return ParentTableFactory.create(superType, interfaces.build());
    }

}
