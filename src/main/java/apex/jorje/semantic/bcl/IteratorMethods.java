/*
 * Builds interface-call descriptors for hasNext and next on whatever iterator type the caller
 * passes in.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class IteratorMethods {
    private IteratorMethods() {
    }

    public static AsmMethod hasNext(TypeInfo iteratorType) {
        return AsmMethod.builder()
                .setDefiningTypeAsByteCodeMethodName(iteratorType)
                .setFunction("hasNext")
                .setSignature(TypeInfos.BOOLEAN)
                .invokeInterface()
                .build();
    }

    /**
     * next returns the caller-supplied iteratorElementType, so this one factory serves every
     * element type.
     */
    public static AsmMethod next(TypeInfo iteratorType, TypeInfo iteratorElementType) {
        return AsmMethod.builder()
                .setDefiningTypeAsByteCodeMethodName(iteratorType)
                .setFunction("next")
                .setSignature(iteratorElementType)
                .invokeInterface()
                .build();
    }
}
