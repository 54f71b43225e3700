package apex.jorje.semantic.util;

/**
 * Collection of global constants used by semantic processing
 */
public interface Constants {

    // the name of the method of anonymous class allowed to be overridden
    String ANONYMOUS_METHOD_NAME = "execute";

    // the maximum size allowed for a string generated from a concatenated pair
    // of constant strings
    int MAX_JAVA_STRING_LENGTH = 65536;

    // the reserved word used to reference the current instance
    String THIS = "this";

    // The reserved word used to reference the overriden type
    String SUPER = "super";

    /**
     * Reserved name used for the invoke method.
     */
    String INVOKE = "invoke";
}
