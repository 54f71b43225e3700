/*
 * Reduces a property declaration to a flat record for encoding. The record holds the name's source
 * line and column, the name, the generated accessor name, a three-state flag per accessor (with
 * body, auto, absent) and a numeric modifiers value built through OldModifiers. That value
 * combines the declared modifiers, one visibility flag per declared accessor, and a static flag
 * for anonymous and trigger units. encode joins the fields into one colon-separated string, and
 * NAME_COMPARATOR orders records by name.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.Loc.RealLoc;
import apex.jorje.data.Loc.SyntheticLoc;
import apex.jorje.data.Optional;
import apex.jorje.data.Optional.MatchBlock;
import apex.jorje.data.Optional.None;
import apex.jorje.data.Optional.Some;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.OldModifiers;
import apex.jorje.semantic.ast.modifier.OldModifiers.ModifierType;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Comparator;

public class PropertyInfo {
    /**
     * A null entry, or one with a null name, sorts after any named one, and two null entries
     * compare equal. Names otherwise compare with String.compareTo, which is case-sensitive.
     */
    public static final Comparator<PropertyInfo> NAME_COMPARATOR = new Comparator<PropertyInfo>() {
        @Override
        public int compare(PropertyInfo o1, PropertyInfo o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }

            final String name1 = o1 == null ? null : o1.getName() == null ? null : o1.getName().value;
            final String name2 = o2 == null ? null : o2.getName() == null ? null : o2.getName().value;

            return name1 == null ? 1 : name2 == null ? -1 : name1.compareTo(name2);
        }
    };

    private final Field underlyingField;

    private final long modifiers;
    private final int column;
    private final int line;
    private final Identifier name;

    /**
     * NO means the accessor has a body, YES means it is declared with no body, and UNDEFINED means
     * it is not declared. Since UNDEFINED's value is true, encode writes true for both auto and
     * absent accessors.
     */
    private enum Default {
        NO(false), YES(true), UNDEFINED(true);
        private final boolean value;
        Default(boolean value) {
            this.value = value;
        }
    }
    private final Default isDefaultSetter;
    private final Default isDefaultGetter;

    private final String accessorName;

    public PropertyInfo(TypeInfo definingType, Field field, PropertyDecl body,
                        Modifiers propertyModifiers, Modifiers getterModifiers, Modifiers setterModifiers) {
        // Line and column are -1 when the name has a synthetic location.
        line = body.name.loc.match(new Loc.MatchBlock<Integer>() {
            @Override
            public Integer _case(RealLoc x) {
                return x.line;
            }

            @Override
            public Integer _case(SyntheticLoc x) {
                return -1;
            }
        });
        column = body.name.loc.match(new Loc.MatchBlock<Integer>() {
            @Override
            public Integer _case(RealLoc x) {
                return x.column;
            }

            @Override
            public Integer _case(SyntheticLoc x) {
                return -1;
            }
        });

        this.underlyingField = field;
        this.name = body.name;
        this.isDefaultSetter = body.setter.match(new MatchBlock<PropertySetter, Default>() {
            @Override
            public Default _case(Some<PropertySetter> x) {
                return x.value.stmnt.match(new MatchBlock<Stmnt, Default>() {
                    @Override
                    public Default _case(Optional.Some<Stmnt> x) {
                        return Default.NO;
                    }

                    @Override
                    public Default _case(Optional.None<Stmnt> x) {
                        return Default.YES;
                    }
                });
            }

            @Override
            public Default _case(None<PropertySetter> x) {
                return Default.UNDEFINED;
            }
        });
        this.isDefaultGetter = body.getter.match(new MatchBlock<PropertyGetter, Default>() {
            @Override
            public Default _case(Some<PropertyGetter> x) {
                return x.value.stmnt.match(new MatchBlock<Stmnt, Default>() {
                    @Override
                    public Default _case(Optional.Some<Stmnt> x) {
                        return Default.NO;
                    }

                    @Override
                    public Default _case(Optional.None<Stmnt> x) {
                        return Default.YES;
                    }
                });
            }

            @Override
            public Default _case(None<PropertyGetter> x) {
                return Default.UNDEFINED;
            }
        });

        // Stored once and written twice by encode, once for the getter slot and once for the
        // setter slot.
        this.accessorName = AccessorFactory.name(name.value);

        // We need the original access modifiers
        final OldModifiers oldModifiers = OldModifiers.fromModifiers(body.modifiers);

        // Any errors AccessorModifier.get reports here land in this local collector and are not
        // kept.
        final ErrorCollector errors = ErrorCollector.create();

        // NO and YES both record a getter visibility flag. After the inner switch, control falls
        // into the UNDEFINED case, which only breaks, so an absent getter adds no flag.
        switch (isDefaultGetter) {
            case NO: // deliberate fall through. both are valid cases
            case YES:
                switch (AccessorModifier.get(errors, propertyModifiers, getterModifiers)) {
                    case GLOBAL:
                        oldModifiers.set(ModifierType.GlobalGetter);
                        break;
                    case PUBLIC:
                        oldModifiers.set(ModifierType.PublicGetter);
                        break;
                    case PROTECTED:
                        oldModifiers.set(ModifierType.ProtectedGetter);
                        break;
                    case PRIVATE:
                        oldModifiers.set(ModifierType.PrivateGetter);
                        break;
                    case LEGACY_DEFAULT:
                        oldModifiers.set(ModifierType.LegacyDefaultVisibilityGetter);
                        break;
                }
            case UNDEFINED:
                break;
        }

        // Works the same way for the setter, using the setter flag types.
        switch (isDefaultSetter) {
            case NO: // deliberate fall through. both are valid cases
            case YES:
                switch (AccessorModifier.get(errors, propertyModifiers, setterModifiers)) {
                    case GLOBAL:
                        oldModifiers.set(ModifierType.GlobalSetter);
                        break;
                    case PUBLIC:
                        oldModifiers.set(ModifierType.PublicSetter);
                        break;
                    case PROTECTED:
                        oldModifiers.set(ModifierType.ProtectedSetter);
                        break;
                    case PRIVATE:
                        oldModifiers.set(ModifierType.PrivateSetter);
                        break;
                    case LEGACY_DEFAULT:
                        oldModifiers.set(ModifierType.LegacyDefaultVisibilitySetter);
                        break;
                }
            case UNDEFINED:
                break;
        }

        // Anonymous and trigger units both get StaticIdentifier; every other unit type adds
        // nothing.
        switch (definingType.getUnitType()) {
            case ANONYMOUS:
            case TRIGGER:
                oldModifiers.set(ModifierType.StaticIdentifier);
                break;
            default:
                break;
        }

        this.modifiers = oldModifiers.getModifiers();
    }

    public String encode() {
        return modifiers
                + ":" + line
                + ":" + column
                + ":" + name.value
                + ":" + accessorName
                + ":" + accessorName
                + ":" + isDefaultGetter.value
                + ":" + isDefaultSetter.value;
    }

    public Identifier getName() {
        return name;
    }

    /**
     * Reads through the backing field rather than the definingType passed to the constructor, so
     * it depends on that field's info being available.
     */
    public TypeInfo getDefiningType() {
        return underlyingField.getFieldInfo().getDefiningType();
    }

    public TypeInfo getType() {
        return underlyingField.getFieldInfo().getType();
    }

    public Loc getLoc() {
        return name.loc;
    }
}
