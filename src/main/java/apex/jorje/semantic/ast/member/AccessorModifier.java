/*
 * Works out the visibility of one property accessor from the accessor's own modifiers and those of
 * its property. An explicit accessor modifier is checked in the order global, public, protected,
 * private, and the first one present is returned; if the accessor is more visible than the
 * property, an error goes to the ErrorCollector but the same value is still returned. An accessor
 * with no visibility modifier takes the property's visibility, and private is the fallback when
 * neither has one.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.I18nSupport;

public enum AccessorModifier {
    GLOBAL,
    PUBLIC,
    PROTECTED,
    PRIVATE,
    /**
     * `get` never returns this constant.
     */
    LEGACY_DEFAULT;

    /**
     * Example: a public accessor on a protected property adds an "illegal.accessor.on.property"
     * error with the arguments "public" and "protected", then returns PUBLIC. A property with no
     * visibility modifier is treated as private in these checks.
     */
    public static AccessorModifier get(
        ErrorCollector errors,
        Modifiers propertyModifiers,
        Modifiers accessorModifiers
    ) {
        // A global accessor is accepted only on a global property; each other case gets an error
        // naming the property's visibility.
        if (accessorModifiers.has(ModifierTypeInfos.GLOBAL)) {
            if (propertyModifiers.has(ModifierTypeInfos.PRIVATE)) {
                errors.add(
                    new SemanticException(
                        accessorModifiers.getLoc(),
                        I18nSupport.getLabel(
                            "illegal.accessor.on.property",
                            "global",
                            "private"
                        )
                    )
                );
            } else if (propertyModifiers.has(ModifierTypeInfos.PROTECTED)) {
                errors.add(
                    new SemanticException(
                        accessorModifiers.getLoc(),
                        I18nSupport.getLabel(
                            "illegal.accessor.on.property",
                            "global",
                            "protected"
                        )
                    )
                );
            } else if (propertyModifiers.has(ModifierTypeInfos.PUBLIC)) {
                errors.add(
                    new SemanticException(
                        accessorModifiers.getLoc(),
                        I18nSupport.getLabel(
                            "illegal.accessor.on.property",
                            "global",
                            "public"
                        )
                    )
                );
            } else if (!propertyModifiers.has(ModifierTypeInfos.GLOBAL)) {
                // A property with no visibility modifier at all is reported with "private", the
                // same as an explicitly private one.
                errors.add(
                    new SemanticException(
                        accessorModifiers.getLoc(),
                        I18nSupport.getLabel(
                            "illegal.accessor.on.property",
                            "global",
                            "private"
                        )
                    )
                );
            }
            // The result is returned even after an error, so the caller always receives a modifier
            // and the error is left to the collector.
            return GLOBAL;
        } else if (accessorModifiers.has(ModifierTypeInfos.PUBLIC)) {
            if (propertyModifiers.has(ModifierTypeInfos.PRIVATE)) {
                errors.add(
                    new SemanticException(
                        accessorModifiers.getLoc(),
                        I18nSupport.getLabel(
                            "illegal.accessor.on.property",
                            "public",
                            "private"
                        )
                    )
                );
            } else if (propertyModifiers.has(ModifierTypeInfos.PROTECTED)) {
                errors.add(
                    new SemanticException(
                        accessorModifiers.getLoc(),
                        I18nSupport.getLabel(
                            "illegal.accessor.on.property",
                            "public",
                            "protected"
                        )
                    )
                );
            } else if (!propertyModifiers.has(ModifierTypeInfos.PUBLIC) && !propertyModifiers.has(
                ModifierTypeInfos.GLOBAL
            )) {
                errors.add(
                    new SemanticException(
                        accessorModifiers.getLoc(),
                        I18nSupport.getLabel(
                            "illegal.accessor.on.property",
                            "public",
                            "private"
                        )
                    )
                );
            }
            return PUBLIC;
        } else if (accessorModifiers.has(ModifierTypeInfos.PROTECTED)) {
            if (propertyModifiers.has(ModifierTypeInfos.PRIVATE)) {
                errors.add(
                    new SemanticException(
                        accessorModifiers.getLoc(),
                        I18nSupport.getLabel(
                            "illegal.accessor.on.property",
                            "protected",
                            "private"
                        )
                    )
                );
            } else if (!propertyModifiers.has(ModifierTypeInfos.PROTECTED) && !propertyModifiers
                .has(ModifierTypeInfos.PUBLIC) && !propertyModifiers.has(ModifierTypeInfos.GLOBAL)) {
                errors.add(
                    new SemanticException(
                        accessorModifiers.getLoc(),
                        I18nSupport.getLabel(
                            "illegal.accessor.on.property",
                            "protected",
                            "private"
                        )
                    )
                );
            }
            return PROTECTED;
        } else if (accessorModifiers.has(ModifierTypeInfos.PRIVATE)) {
            // Private can never be more visible than the property, so it is accepted without
            // checks.
            return PRIVATE;
        } else if (propertyModifiers.has(ModifierTypeInfos.GLOBAL)) {
            return GLOBAL;
        } else if (propertyModifiers.has(ModifierTypeInfos.PUBLIC)) {
            return PUBLIC;
        } else if (propertyModifiers.has(ModifierTypeInfos.PROTECTED)) {
            return PROTECTED;
        } else if (propertyModifiers.has(ModifierTypeInfos.PRIVATE)) {
            return PRIVATE;
        }
        // Reached when neither the accessor nor the property carries a visibility modifier.
        return PRIVATE;
    }
}
