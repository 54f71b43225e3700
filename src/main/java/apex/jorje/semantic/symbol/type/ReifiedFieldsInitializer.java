/*
 * Builds the field table of a reified generic type from the fields of its root unreified type.
 * Each field's declared type is rewritten through a map from unparameterized to parameterized
 * types. The result is wrapped in a ReifiedFieldInfo that refers to both the reified type and the
 * original field.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.MultipleFieldTableImpl;
import apex.jorje.semantic.symbol.member.variable.ReifiedFieldInfo;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import com.google.common.base.Equivalence;

import java.util.Map;

public class ReifiedFieldsInitializer implements Initializer<FieldTable, TypeInfo> {
    @Override
    public FieldTable get(TypeInfo inputType) {
        GenericTypeInfo type = GenericTypeInfoUtil.asGenericType(inputType);

        // Checked only when assertions are enabled; otherwise a type with no unreified type goes
        // straight on to getRootUnreifiedType.
        assert type.getUnreifiedType() != null : "cannot create a reified field table for an unreified type";

        return createClonedFields(type, type.getRootUnreifiedType());
    }

    private FieldTable createClonedFields(GenericTypeInfo type, TypeInfo rootUnreifiedType) {
        // Keys are Equivalence wrappers, so types are matched by that equivalence rather than by
        // plain equals. If a type parameter maps to a concrete argument, a field declared with the
        // parameter takes the argument type.
        final Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> unparameterizedToParameterized = ArgumentTypeInfoConverter.getResolutionMap(type, rootUnreifiedType);
        final FieldTable fields = new MultipleFieldTableImpl();

        ErrorCollector errors = ErrorCollector.create();
        for (final FieldInfo field : rootUnreifiedType.fields().all()) {
            TypeInfo fieldType = ArgumentTypeInfoConverter.convertType(unparameterizedToParameterized, field.getType());
            fields.add(errors, new ReifiedFieldInfo(type, fieldType, field));
        }
        // Errors from every add are collected first and raised together after the loop, so no
        // partly filled table is returned.
        errors.throwIfAny();

        return fields;
    }
}
