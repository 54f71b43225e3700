/*
 * Decides whether a property may be written from an accessing type under older rules. It reads the
 * property's setter and getter modifiers, the API version of its defining type and that type's
 * unit type. The checks run in a fixed order.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.Version;

public class LegacyVisibility {

    public static boolean isLegacyVisibleForPropertyWrites(TypeInfo accessingType, Variable variable) {
        // Only properties are accepted, since the modifiers finder picks accessor modifiers only
        // for properties.
        assert variable.getMemberType() == Member.Type.PROPERTY;

        Modifiers setterModifiers = variable.accept(
                new Visibility.ModifiersFinder(Visibility.CheckType.CALLER_WRITE), null);

        // Code defined at version V154 or lower may write a property whose setter is hidden.
        if (VersionUtil.get(variable.getDefiningType()).isLessThanOrEqual(Version.V154)) {
            if (Visibility.AccessType.HIDDEN == Visibility.AccessType.get(setterModifiers,
                    variable.getMemberType() == Member.Type.PROPERTY)) {
                return true;
            }
        }

        Modifiers getterModifiers = variable.accept(
                new Visibility.ModifiersFinder(Visibility.CheckType.CALLER_READ), null);

        // Trigger properties are writable only from the trigger type that defines them, whatever
        // their modifiers.
        if (variable.getDefiningType().getUnitType() == UnitType.TRIGGER) {
            return variable.getDefiningType().equals(accessingType);
        }

        // Otherwise the property itself must be static and global or public, and its getter must
        // be visible. Because the getter is checked as a property, a getter with no access
        // modifier maps to NOOP and is never visible.
        return variable.getModifiers().has(ModifierTypeInfos.STATIC)
                && variable.getModifiers().some(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC)
                && Visibility.isMemberVisibleNoTestCheck(accessingType,
                variable.getDefiningType(),
                // pretend as if it's a property for legacy deficiency
                getterModifiers, true);
    }
}
