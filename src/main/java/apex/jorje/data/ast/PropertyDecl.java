/*
 * Immutable node for a property declaration that holds its location, a modifier list, the declared
 * type, the name, and an optional getter and setter. The factory only forwards to the constructor,
 * and the fields keep the references passed in, lists included.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;

import java.util.List;

public final class PropertyDecl {
    public final Loc loc;
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final Identifier name;
    /**
     * Optional here is the project's apex.jorje.data.Optional, not java.util.Optional; getter and
     * setter are each independently present or absent.
     */
    public final Optional<PropertyGetter> getter;
    public final Optional<PropertySetter> setter;

    public PropertyDecl(Loc loc, List<Modifier> modifiers, TypeRef type, Identifier name, Optional<PropertyGetter> getter, Optional<PropertySetter> setter) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.getter = getter;
        this.setter = setter;
    }

    public static final PropertyDecl _PropertyDecl(Loc loc, List<Modifier> modifiers, TypeRef type, Identifier name, Optional<PropertyGetter> getter, Optional<PropertySetter> setter) {
        return new PropertyDecl(loc, modifiers, type, name, getter, setter);
    }
}
