/*
 * Finds a type's sharing mode by walking up its superclass chain until some type declares with or
 * without sharing. A null type, reached past the top of the chain, yields INHERIT. The singleton
 * holds no state.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class SharingTypeCalculator {
    private static final SharingTypeCalculator INSTANCE = new SharingTypeCalculator();

    private SharingTypeCalculator() {}

    public static SharingTypeCalculator get() {
        return INSTANCE;
    }

    public SharingType resolve(TypeInfo type) {
        if (type == null) {
            return SharingType.INHERIT;
        }

        assert (type.parents().isResolved()) : "can't resolve sharing type if parents are not resolved";

        // With sharing wins if a type declares both.
        return type.getModifiers().has(ModifierTypeInfos.WITH_SHARING)
                ? SharingType.WITH
                : type.getModifiers().has(ModifierTypeInfos.WITHOUT_SHARING)
                        ? SharingType.WITHOUT
                        : resolve(type.parents().superType());
    }
}
