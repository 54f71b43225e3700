/*
 * Supplies the method table for the system list iterator type. It holds two global built-in
 * instance methods, next and hasNext, both defined on WrapperTypeInfos.SYSTEM_LIST_ITERATOR.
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
import apex.jorje.semantic.symbol.type.ArgumentTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.WrapperTypeInfos;

public final class ListIteratorMethods {

    private ListIteratorMethods() {
    }

    /**
     * Shared base for both entries; there is no static builder here because neither method is
     * static.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(WrapperTypeInfos.SYSTEM_LIST_ITERATOR)
                .setModifiers(ModifiersConstants.GLOBAL);
    }

    /**
     * The wrapped get ignores its TypeInfo argument, so the table does not vary with the iterator
     * in question even though next is declared to return T.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(
                    new Initializer<MethodTable, TypeInfo>() {
                        @Override
                        public MethodTable get(TypeInfo type) {
                            // next returns ArgumentTypeInfos.T rather than a concrete type from
                            // TypeInfos, while hasNext returns Boolean; neither entry declares
                            // parameters.
                            return MethodTableFactory.create(
                                    getInstanceBuilder()
                                            .setReturnType(ArgumentTypeInfos.T)
                                            .setName("next")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.BOOLEAN)
                                            .setName("hasNext")
                                            .build()
                            );
                        }
                    });
}
