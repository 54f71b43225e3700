package apex.jorje.semantic.util;

import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.services.I18nSupport;

/**
 * Utility class to better encapsulate messages.properties extraction logic
 */
public final class I18nUtil {

    /**
     * Creates a new label for a constructor that could not be resolved.
     *
     * @param type the name of the type whose constructor could not be resolved
     * @param signature the signature of the constructor whose definition could not be resolved
     * @return the newly generated label
     */
    public static String getConstructorNotDefinedLabel(String type, Signature signature) {
        // The label key "unknown.constructor" takes the type name and the signature's parameter
        // text as arguments.
        return I18nSupport.getLabel("unknown.constructor", type, signature.getSignatureParameters());
    }
}
