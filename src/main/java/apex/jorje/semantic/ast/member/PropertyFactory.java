/*
 * Creates a Property node for a property declaration in the given class type by passing both
 * straight to the Property constructor.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.semantic.symbol.TypeInfo;

public class PropertyFactory {
    public static Property createProperty(TypeInfo classType, PropertyDecl property) {
        return new Property(classType, property);
    }
}
