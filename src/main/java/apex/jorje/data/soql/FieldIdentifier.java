/*
 * A SOQL name reference held as two identifiers, entity and field, plus the source location; Query
 * uses it for its from part, and the factory mirrors the constructor.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;

public final class FieldIdentifier {
    public final Loc loc;
    public final Identifier entity;
    public final Identifier field;

    public FieldIdentifier(Loc loc, Identifier entity, Identifier field) {
        this.loc = loc;
        this.entity = entity;
        this.field = field;
    }

    public static final FieldIdentifier _FieldIdentifier(Loc loc, Identifier entity, Identifier field) {
        return new FieldIdentifier(loc, entity, field);
    }
}
