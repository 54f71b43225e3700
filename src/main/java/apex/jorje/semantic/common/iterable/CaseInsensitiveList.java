package apex.jorje.semantic.common.iterable;

import java.util.ArrayList;

/**
 * Keeps each element as given, but contains matches an element that differs only in case.
 */
public class CaseInsensitiveList extends ArrayList<String> {

    @Override
    public boolean contains(Object o) {
        // Anything but a String, null included, is never contained; only strings are compared
        // ignoring case.
        if (o instanceof String) {
            for (String element : this) {
                if (element.equalsIgnoreCase((String)o)) {
                    return true;
                }
            }
        }
        return false;
    }
}
