/*
 * Reads the value parameter of the SFDC_ONLY annotation in a modifier set; when the annotation is
 * absent, both checks return false.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;

public class StandardAnnotationsUtil {

    public static boolean isSfdcOnlyExplicitlyDisabled(Modifiers modifiers) {
        ModifierOrAnnotation annotation = modifiers.get(AnnotationTypeInfos.SFDC_ONLY);
        if(annotation == null) {
            return false;
        }
        // Disabled only when value is given and is false; an annotation with no value is not
        // disabled.
        return (annotation.getParameter("value") != null) && !annotation.getParameter("value").getBooleanValue();
    }

    public static boolean isSfdcOnlyEnabled(Modifiers modifiers) {
        ModifierOrAnnotation annotation = modifiers.get(AnnotationTypeInfos.SFDC_ONLY);
        if(annotation == null) {
            return false;
        }
        // An annotation with no value counts as enabled.
        return annotation.getParameter("value") == null || annotation.getParameter("value").getBooleanValue();
    }
}
