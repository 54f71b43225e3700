/*
 * Builds slash-separated type names for dynamic Aura components, Visualforce components and flow
 * interviews by passing "/" and the segments to TypeName.createName. For components, a fixed path
 * prefix is prepended and the lowercased namespace and name follow a fixed namespace segment.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.compiler.Namespace;

public class DynamicTypeNameFactory {
    private static final String DYNAMIC = "dynamic_";
    private static final String INTERVIEW = "Interview";
    private static final String AURA_COMPONENT = "com/salesforce/api/AuraComponent/";
    private static final String VF_COMPONENT = "com/salesforce/api/VisualForceComponent/";


    public static String createAuraComponent(Namespace namespace, String name) {
        return AURA_COMPONENT + TypeName.createName(
                "/",
                Namespace.AURA_COMPONENT.toString(),
                namespace.getNameLower(),
                name.toLowerCase());
    }

    public static String createVfComponent(Namespace namespace, String name) {
        return VF_COMPONENT + TypeName.createName(
                "/",
                Namespace.VF_COMPONENT.toString(),
                namespace.getNameLower(),
                name.toLowerCase());
    }

    /**
     * Unlike the component names, this one has no leading path prefix, inserts the Interview
     * segment, and keeps the name's case with "dynamic_" prefixed.
     */
    public static String createFlowInterview(Namespace namespace, String name) {
        return TypeName.createName(
                "/",
                Namespace.FLOW.toString(),
                INTERVIEW,
                namespace.getNameLower(),
                DYNAMIC + name);
    }
}
