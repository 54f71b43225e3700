/*
 * Builds the call descriptor for a static forName on the internal Class type. It takes a String,
 * returns that Class type and uses the type's method-style bytecode name as owner.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class ClassMethods {

    private ClassMethods() {
    }

    public static AsmMethod forName() {
        return AsmMethod.builder()
            .invokeStatic()
            .setDefiningTypeAsByteCodeMethodName(InternalTypeInfos.CLASS)
            .setFunction("forName")
            .setSignature(InternalTypeInfos.CLASS, TypeInfos.STRING)
            .build();
    }
}
