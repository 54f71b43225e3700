/*
 * Remembers which field is being declared so a reference to a field declared at or after it is
 * flagged as an illegal forward reference; setDeclaration and clearDeclaration bracket each
 * declaration.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.services.Location;

public class FieldContext {
    // The field currently being declared, or null if none.
    private FieldInfo declaration = null;

    public boolean isIllegalForwardReference(FieldInfo reference) {
        return declaration != null && Location.lessThanOrEqual(declaration.getLoc(), reference.getLoc());
    }

    public void setDeclaration(FieldInfo declaration) {
        this.declaration = declaration;
    }

    public void clearDeclaration() {
        this.declaration = null;
    }
}
