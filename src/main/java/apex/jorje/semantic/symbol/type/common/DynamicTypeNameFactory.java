/*
 * Builds slash-separated byte-code names for Aura components, Visualforce components and flow
 * interviews from a namespace and a component or flow name. Component names are lower-cased and
 * prefixed by a fixed package path. Flow interview names keep the given name's case and add the
 * dynamic_ prefix to it.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

/**
 * A set of utilities for creating byte code names out of anonymous/dynamic types.
 */
public class DynamicTypeNameFactory {
    private static final String DYNAMIC = "dynamic_";
    private static final String INTERVIEW = "Interview";

    private static final String AURA_COMPONENT = "com/salesforce/api/AuraComponent/";

    private static final String VF_COMPONENT = "com/salesforce/api/VisualForceComponent/";

    public static String createAuraComponent(Namespace namespace, String dynamicType) {
        return AURA_COMPONENT +
                TypeNameUtil.createName("/", Namespace.AURA_COMPONENT.toString(), namespace.getNameLower(), dynamicType.toLowerCase());
    }

    public static String createVfComponent(Namespace namespace, String dynamicType) {
        return VF_COMPONENT +
                TypeNameUtil.createName("/", Namespace.VF_COMPONENT.toString(), namespace.getNameLower(), dynamicType.toLowerCase());
    }

    public static String createFlowInterview(Namespace namespace, String dynamicType) {
        // Unlike the component methods, no package prefix is added in front of the created name.
        return TypeNameUtil.createName("/", Namespace.FLOW.toString(), INTERVIEW, namespace.getNameLower(), DYNAMIC + dynamicType);
    }
}
