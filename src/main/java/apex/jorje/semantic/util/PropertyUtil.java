package apex.jorje.semantic.util;

import apex.jorje.data.ast.Identifier;

public final class PropertyUtil {
    /**
     * Returns the name of the backing field for a property.
     */
    public static Identifier getPropertyFieldName(Identifier propertyName) {
        // Keeps the property's source location so the backing field reports at the same place.
        return Identifier._Identifier(propertyName.loc, getPropertyFieldName(propertyName.value));
    }

    /**
     * The backing field uses the property name unchanged.
     */
    public static String getPropertyFieldName(String propertyName) {
        return propertyName;
    }
}
