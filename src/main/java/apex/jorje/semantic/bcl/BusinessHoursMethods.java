/*
 * Declares the built-in static methods of the system business hours type for symbol lookup. The
 * METHODS initializer builds a table of five entries from one builder setup that fixes the
 * defining type, built-in origin and global static modifiers.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

class BusinessHoursMethods {

    static final Initializer<MethodTable, TypeInfo> METHODS = Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {
        // The type argument is not read, so the same five entries are built for any caller.
        @Override public MethodTable get(TypeInfo type) {
            // add and addGmt share one parameter list of an ID, a DateTime and a Long and return a
            // DateTime. diff and isWithin take a String first instead of an ID. nextStartDate
            // takes an ID and a DateTime.
            return MethodTableFactory.create(
                getStaticBuilder()
                    .setReturnType(TypeInfos.DATE_TIME)
                    .setName("add")
                    .setNamedParameterTypes(TypeInfos.ID, TypeInfos.DATE_TIME, TypeInfos.LONG)
                    .build(),

                getStaticBuilder()
                    .setReturnType(TypeInfos.DATE_TIME)
                    .setName("addGmt")
                    .setNamedParameterTypes(TypeInfos.ID, TypeInfos.DATE_TIME, TypeInfos.LONG)
                    .build(),

                getStaticBuilder()
                    .setReturnType(TypeInfos.LONG)
                    .setName("diff")
                    .setNamedParameterTypes(TypeInfos.STRING, TypeInfos.DATE_TIME, TypeInfos.DATE_TIME)
                    .build(),

                getStaticBuilder()
                    .setReturnType(TypeInfos.BOOLEAN)
                    .setName("isWithin")
                    .setNamedParameterTypes(TypeInfos.STRING, TypeInfos.DATE_TIME)
                    .build(),

                getStaticBuilder()
                    .setReturnType(TypeInfos.DATE_TIME)
                    .setName("nextStartDate")
                    .setNamedParameterTypes(TypeInfos.ID, TypeInfos.DATE_TIME)
                    .build()
            );
        }
    });

    /**
     * Each call returns a new builder, so each entry sets its own name, return type and
     * parameters.
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
            .setGenerated(Generated.BUILT_IN)
            .setDefiningType(InternalTypeInfos.SYSTEM_BUSINESS_HOURS)
            .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }
}
