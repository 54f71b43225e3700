/*
 * Builds the Modifiers of a top-level compilation unit by matching on the unit's kind. Each case
 * sets a source location, adds fixed modifier constants and, for enums, classes and interfaces,
 * also adds the modifiers written in the declaration. Triggers and anonymous blocks get PUBLIC
 * without any source modifiers. Invalid units are rejected with an exception.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersBuilder;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.services.Location;

public class ModifiersMatchBlock implements CompilationUnit.MatchBlock<Modifiers> {

    /**
     * One builder per instance, shared by every case, so all modifiers a case adds go into this
     * same builder before build().
     */
    final ModifiersBuilder modifiersBuilder = Modifiers.builder();

    @Override
    public Modifiers _case(CompilationUnit.TriggerDeclUnit x) {
        return modifiersBuilder
                .setLoc(x.loc)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                        ModifierTypeInfos.PUBLIC)
                .build();
    }

    @Override
    public Modifiers _case(CompilationUnit.AnonymousBlockUnit x) {
        // Anonymous blocks have no declaration to point at, so a fixed location is used and only
        // PUBLIC is added.
        return modifiersBuilder
                .setLoc(Location.ANONYMOUS_BLOCK)
                .addModifiers(ModifierTypeInfos.PUBLIC)
                .build();
    }

    @Override
    public Modifiers _case(CompilationUnit.EnumDeclUnit x) {
        // Source modifiers are added here before EXPLICIT_STATEMENT_EXECUTED, while the class and
        // interface cases add the fixed modifiers first.
        return modifiersBuilder.setLoc(x.body.name.loc)
                .addAstModifiers(x.body.modifiers)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .build();
    }

    @Override
    public Modifiers _case(CompilationUnit.ClassDeclUnit x) {
        return modifiersBuilder.setLoc(x.body.name.loc).addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED).addAstModifiers(x.body.modifiers)
            .build();
    }

    @Override
    public Modifiers _case(CompilationUnit.InterfaceDeclUnit x) {
        return modifiersBuilder
                .setLoc(x.body.name.loc)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.ACC_INTERFACE)
                .addAstModifiers(x.body.modifiers)
                .build();
    }

    @Override
    public Modifiers _case(CompilationUnit.InvalidDeclUnit x) {
        // An invalid unit yields no Modifiers; this path throws instead of returning null.
        throw new UnexpectedCodePathException();
    }
}
