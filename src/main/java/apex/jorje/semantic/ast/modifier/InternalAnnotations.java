/*
 * Holds one shared, prebuilt annotation node built with key "value" and text "false".
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.JadtFactory;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;

public class InternalAnnotations {
    public static final Annotation APEX_SFDC_ONLY_FALSE = new Annotation(JadtFactory.annotation(AnnotationTypeInfos.SFDC_ONLY.getApexName(), "value", "false"));
}
