/*
 * Adds metadata to the class being generated as private static final String fields, each holding a
 * comma- or colon-joined constant value. The fields cover property encodings, type arguments of
 * implemented interfaces, inner type simple names, and two line-number bit sets taken from the
 * class context. Every field is skipped when it would carry nothing, so a class with no such data
 * gains no fields. Properties, interfaces and inner type names are sorted first, so the string
 * does not depend on collection order.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.PropertyInfo;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;

import java.util.BitSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.objectweb.asm.Opcodes;

public class AdditionalTypeEmitter {

    private static final String INNER_TYPES = "__sfdcInnerTypes";
    private static final String PROPERTIES = "__sfdcProperties";
    private static final String PARAMETERIZED_TYPES = "__sfdcParameterizedTypes";
    private static final String ADDITIONAL_CODE_LOCATIONS = "_sfdcAdditionalCodeLocations";
    private static final String SUPPRESSED_CODE_LOCATIONS = "_sfdcSuppressedCodeLocations";

    /**
     * Static final fields with a constant value are written with a ConstantValue attribute, so
     * each string needs no initializer code.
     */
    private static final int MODIFIERS =
            Opcodes.ACC_PRIVATE
                    | Opcodes.ACC_STATIC
                    | Opcodes.ACC_FINAL;
    private final ClassStack.ClassContext clazz;

    public AdditionalTypeEmitter(ClassStack.ClassContext clazz) {
        this.clazz = clazz;
    }

    /**
     * Fields are added to the class writer in this order.
     */
    public void emit() {
        emitProperties();
        emitParameterizedTypes();
        emitInnerTypes();

        emitBitSet(ADDITIONAL_CODE_LOCATIONS, clazz.getAdditionalCodeLocations());
        emitBitSet(SUPPRESSED_CODE_LOCATIONS, clazz.getSuppressedCodeLocations());
    }

    private void emitProperties() {
        if (clazz.getProperties().isEmpty()) {
            return;
        }

        // PropertyInfo is sorted by its own natural ordering, so the encoded list has a fixed
        // order.
        List<PropertyInfo> propertyInfos = Ordering.natural().sortedCopy(Collections2.transform(clazz.getProperties(), new Function<Property, PropertyInfo>() {
            @Override
            public PropertyInfo apply(Property property) {
                return property.getInfo();
            }
        }));

        Collection<String> properties = Collections2.transform(propertyInfos, new Function<PropertyInfo, String>() {
            @Override
            public String apply(PropertyInfo property) {
                return property.encode();
            }
        });

        // For example, two properties whose encodings are A and B give the value A,B.
        String value = Joiner.on(",").join(properties);

        clazz.getClassWriter()
                .visitField(MODIFIERS, PROPERTIES, ApexTypeInfo.STRING.getTypeSignature(), null, value)
                .visitEnd();
    }

    private void emitParameterizedTypes() {
        // The field is written only if at least one implemented interface is generic.
        boolean hasParameterizedType = Iterables.any(clazz.getType().parents().interfaces(), new Predicate<TypeInfo>() {
            @Override
            public boolean apply(TypeInfo type) {
                return type instanceof GenericTypeInfo;
            }
        });

        if (!hasParameterizedType) {
            return;
        }

        // sort parameterized type-args by the name of the interface they're implementing
        List<TypeInfo> interfaces = Ordering.from(new Comparator<TypeInfo>() {
            @Override
            public int compare(TypeInfo t1, TypeInfo t2) {
                // Interfaces are ordered by class name, so positions in the joined value follow
                // that order.
                return t1.getClassName().compareTo(t2.getClassName());
            }
        }).sortedCopy(clazz.getType().parents().interfaces());

        // A non-generic interface maps to an empty string, so it still takes a slot and later
        // positions stay aligned.
        Collection<String> names = Collections2.transform(interfaces, new Function<TypeInfo, String>() {
            @Override
            public String apply(TypeInfo type) {
                if (type instanceof GenericTypeInfo) {
                    GenericTypeInfo genericType = (GenericTypeInfo) type;
                    Collection<String> names = Collections2.transform(genericType.getArgumentTypes(), TypeInfo.TO_BYTE_CODE_NAME);
                    return Joiner.on(",").join(names);
                } else {
                    return "";
                }
            }
        });
        // For example, sorted interfaces A<X,Y>, B and C<Z> give the byte code names of X,Y, then
        // an empty slot, then Z, that is X,Y::Z.
        String value = Joiner.on(":").join(names);

        clazz.getClassWriter()
                .visitField(MODIFIERS, PARAMETERIZED_TYPES, ApexTypeInfo.STRING.getTypeSignature(), null, value)
                .visitEnd();
    }

    private void emitInnerTypes() {
        if (clazz.getInnerTypes().isEmpty()) {
            return;
        }

        Collection<String> names = Collections2.transform(clazz.getInnerTypes(), new Function<Compilation, String>() {
            @Override
            public String apply(Compilation input) {
                return input.output.getType().getSimpleName();
            }
        });

        // Simple names are sorted before joining, for example Beta and Alpha give Alpha,Beta.
        String value = Joiner.on(",").join(Ordering.natural().sortedCopy(names));

        clazz.getClassWriter()
                .visitField(MODIFIERS, INNER_TYPES, ApexTypeInfo.STRING.getTypeSignature(), null, value)
                .visitEnd();
    }

    /**
     * Writes the set bit indices in ascending order, for example bits 3, 7 and 12 give 3,7,12. An
     * empty set writes no field.
     */
    private void emitBitSet(String name, BitSet bitSet) {
        if (bitSet.isEmpty()) {
            return;
        }

        String value = Joiner.on(",").join(new BitSetIterator(bitSet));

        clazz.getClassWriter()
                .visitField(MODIFIERS, name, ApexTypeInfo.STRING.getTypeSignature(), null, value)
                .visitEnd();
    }
}
