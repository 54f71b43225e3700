/*
 * Shared, ready-built modifier sets for declarations that have no source modifiers of their own;
 * each holds plain modifiers only and a synthetic location, so it is resolved from construction.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

public interface ModifiersConstants {
    Modifiers DEFAULT = Modifiers.builder()
            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
            .build();

    Modifiers PRIVATE = Modifiers.builder()
            .addModifiers(ModifierTypeInfos.PRIVATE)
            .build();

    Modifiers GLOBAL_FINAL = Modifiers.builder()
            .addModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.FINAL)
            .build();

    Modifiers GLOBAL_STATIC = Modifiers.builder()
            .addModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.STATIC)
            .build();

    /**
     * Argument order does not matter for queries, which go through a type map.
     */
    Modifiers GLOBAL_VIRTUAL = Modifiers.builder()
            .addModifiers(ModifierTypeInfos.VIRTUAL, ModifierTypeInfos.GLOBAL)
            .build();

    Modifiers GLOBAL = Modifiers.builder().addModifiers(ModifierTypeInfos.GLOBAL).build();
}
