/*
 * Declares the built-in Blob methods for symbol lookup. The METHODS initializer gives a method
 * table with two static factories that take a String and return a Blob, and two instance methods,
 * toString and size. The two private builder helpers differ only in whether the static modifier is
 * added.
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
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class BlobMethods {
    /**
     * Slash-separated internal class name, made public for use by other code.
     */
    public static final String BLOB_CLASS_REF = "com/salesforce/api/interop/apex/bcl/BlobMethods";
    /**
     * The type argument is not read, so every call builds the same four entries.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {
        @Override public MethodTable get(TypeInfo type) {
            return MethodTableFactory.create(
                getStaticBuilder()
                    .setReturnType(TypeInfos.BLOB)
                    .setName("valueOf")
                    .setNamedParameterTypes(TypeInfos.STRING)
                    .build(),

                getStaticBuilder()
                    .setReturnType(TypeInfos.BLOB)
                    .setName("toPdf")
                    .setNamedParameterTypes(TypeInfos.STRING)
                    .build(),

                getInstanceBuilder()
                    .setReturnType(TypeInfos.STRING)
                    .setName("toString")
                    .build(),

                getInstanceBuilder()
                    .setReturnType(TypeInfos.INTEGER)
                    .setName("size")
                    .build()
            );
        }
    });

    /**
     * The private constructor blocks instances; the class only holds static members.
     */
    private BlobMethods() {
    }

    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
            .setGenerated(Generated.BUILT_IN)
            .setDefiningType(TypeInfos.BLOB)
            .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }

    /**
     * Same setup as getStaticBuilder except for the modifiers, so these entries are called on a
     * Blob value.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
            .setGenerated(Generated.BUILT_IN)
            .setDefiningType(TypeInfos.BLOB)
            .setModifiers(ModifiersConstants.GLOBAL);
    }
}
