/*
 * Turns field declarations into Field nodes, one per declared name, and returns them in an
 * immutable list in source order. Each method uses a trigger-specific field-info builder when the
 * defining type is a trigger unit and a standard builder otherwise. Declarations in source get one
 * shared modifier set with a per-variable location, and anonymous units force STATIC onto it. A
 * separate method builds the backing field for a property accessor.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersBuilder;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerFieldInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

public class FieldFactory {

    /**
     * Every name gets the same modifiers; the given type serves as both the field's type and its
     * defining type.
     */
    public static List<Field> createFields(TypeInfo type, Modifiers modifiers, Collection<Identifier> names) {
        ImmutableList.Builder<Field> builder = ImmutableList.builder();
        for (Identifier name : names) {
            Field field;
            switch (type.getUnitType()) {
                case TRIGGER: {
                    TriggerFieldInfo.Builder fieldBuilder = TriggerFieldInfo.builder()
                        .setName(name)
                        .setType(type)
                        .setModifiers(modifiers);
                    field = new Field(fieldBuilder.setDefiningType(type));
                    break;
                }
                default: {
                    StandardFieldInfo.Builder fieldBuilder = StandardFieldInfo.builder()
                        .setName(name)
                        .setType(type)
                        .setModifiers(modifiers);
                    field = new Field(fieldBuilder.setDefiningType(type));
                    break;
                }
            }
            builder.add(field);
        }
        return builder.build();
    }

    public static List<Field> createFields(TypeInfo type, VariableDecls fields) {
        // EXPLICIT_STATEMENT_EXECUTED is added to every field declared in source, alongside the
        // modifiers written there.
        ModifiersBuilder modifiersBuilder = Modifiers.builder()
            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
            .addAstModifiers(fields.modifiers);
        boolean isAnonymous = type.getUnitType() == UnitType.ANONYMOUS;
        // In an anonymous unit each field ends up STATIC, whether or not the source wrote it;
        // removing first stops the modifier from being added twice.
        if (isAnonymous) {
            modifiersBuilder.removeModifiers(ModifierTypeInfos.STATIC);
            modifiersBuilder.addModifiers(ModifierTypeInfos.STATIC);
        }
        Modifiers modifiers = modifiersBuilder.build();
        TypeRef typeRef = fields.type;
        ImmutableList.Builder<Field> builder = ImmutableList.builder();
        for (VariableDecl variable : fields.decls) {
            // points the location to the variable decl's name
            Modifiers myModifiers = modifiers.copy().setLoc(variable.name.loc).build();
            Field field;
            switch (type.getUnitType()) {
                case TRIGGER: {
                    TriggerFieldInfo.Builder fieldBuilder = TriggerFieldInfo.builder()
                        .setName(variable.name)
                        .setTypeRef(typeRef)
                        .setValue(variable.assignment)
                        .setModifiers(myModifiers);
                    field = new Field(fieldBuilder.setDefiningType(type));
                    break;
                }
                default: {
                    StandardFieldInfo.Builder fieldBuilder = StandardFieldInfo.builder()
                        .setName(variable.name)
                        .setTypeRef(typeRef)
                        .setValue(variable.assignment)
                        .setModifiers(myModifiers);
                    field = new Field(fieldBuilder.setDefiningType(type));
                    break;
                }
            }
            builder.add(field);
        }
        return builder.build();
    }

    /**
     * Builds an accessor's backing field with the standard builder and the given modifiers as they
     * are, without the unit-type switch used above.
     */
    public static Field createAccessorField(
        TypeInfo definingType,
        TypeRef fieldType,
        Modifiers fieldModifiers,
        Identifier name
    ) {
        return new Field(
            StandardFieldInfo.builder()
                .setName(name)
                .setDefiningType(definingType)
                .setTypeRef(fieldType)
                .setModifiers(fieldModifiers)
        );
    }
}
