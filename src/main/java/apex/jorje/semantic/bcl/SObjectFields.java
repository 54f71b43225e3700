/*
 * get() returns a fresh memoized initializer that builds, for a given sObject type, a field table
 * holding a single global Id field of type ID defined on that type. Each get() call wraps a new
 * memoize, so caching only lasts as long as the returned initializer is kept.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class SObjectFields {
    public static Initializer<FieldTable, TypeInfo> get() {
        return Initializers.memoize(new Initializer<FieldTable, TypeInfo>() {
            @Override
            public FieldTable get(TypeInfo type) {
                // Collects errors raised while fields are added, so they can be reported together
                // afterwards.
                ErrorCollector errors = ErrorCollector.create();
                FieldTable table = new FieldTableImpl();
                table.add(errors, SObjectFieldInfo.builder()
                        .setName("Id")
                        .setModifiers(ModifiersConstants.GLOBAL)
                        .setDefiningType(type)
                        .setType(TypeInfos.ID)
                        .setCategory(SObjectFieldInfo.Category.REGULAR)
                        .build());
                // Add errors are thrown here, before resolve(), so a failed add never yields a
                // resolved, partly filled table.
                errors.throwIfAny();
                table.resolve();
                return table;
            }
        });
    }
}
