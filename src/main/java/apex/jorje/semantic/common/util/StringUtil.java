/*
 * Static helpers for Apex names: Guava function and predicate constants for mapping and filtering,
 * and case-insensitive checks for the this and super keywords.
 */
package apex.jorje.semantic.common.util;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.util.Constants;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

public class StringUtil {

    public static final Function<Identifier, String> IDENTIFIER_TO_NAME = new Function<Identifier, String>() {
        @Override
        public String apply(Identifier identifier) {
            // Reads the identifier's value field; a null identifier throws NullPointerException.
            return identifier.value;
        }
    };

    public static final Function<String, String> TO_LOWER_NAME = new Function<String, String>() {
        @Override
        public String apply(String name) {
            return name.toLowerCase();
        }
    };

    /**
     * Rejects null as well as the empty string.
     */
    public static final Predicate<String> NOT_EMPTY = new Predicate<String>() {
        @Override
        public boolean apply(String value) {
            return value != null && !value.isEmpty();
        }
    };

    private StringUtil() {
    }

    public static boolean isLowerCase(String value) {
        // True when lower-casing changes nothing, so "abc" and "123" pass and "aBc" fails; a null
        // value throws.
        return value.equals(value.toLowerCase());
    }

    /**
     * Apex names ignore case, so "This" is this as well.
     */
    public static boolean isThis(String name) {
        return Constants.THIS.equalsIgnoreCase(name);
    }

    public static boolean isSuper(String name) {
        // Like isThis, a null name yields false instead of throwing.
        return Constants.SUPER.equalsIgnoreCase(name);
    }
}
