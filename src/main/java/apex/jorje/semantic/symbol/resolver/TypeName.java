package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.compiler.Namespace;

import com.google.common.base.Strings;

public class TypeName {
    /**
     * Inner types are joined with '$' and namespaces with '/', so a name with both looks like
     * "ns/outer$inner".
     */
    private static final String INNER_TYPE = "%s$%s";
    private static final String NAMESPACE_TYPE = "%s/%s";

    /**
     * Normalizes an inner type name by lowercasing it and separating with a $. If either name is
     * null or empty this will throw an exception
     */
    public static String toInnerType(String outerTypeName, String innerTypeName) {
        if (Strings.isNullOrEmpty(outerTypeName)) {
            throw new IllegalArgumentException("outerTypeName is null or empty");
        }

        if (Strings.isNullOrEmpty(innerTypeName)) {
            throw new IllegalArgumentException("innerTypeName is null or empty");
        }

        return String.format(INNER_TYPE, outerTypeName, innerTypeName).toLowerCase();
    }

    /**
     * Normalized a namespaced type name. If there is no namespace, the name is returned as is (not
     * lowercased)
     */
    public static String toNamespace(Namespace namespace, String typeName) {
        if (Strings.isNullOrEmpty(typeName)) {
            throw new IllegalArgumentException("typeName is null or empty");
        }

        return Namespace.isEmptyOrNull(namespace)
                ? typeName
                : String.format(NAMESPACE_TYPE, namespace.toString(), typeName).toLowerCase();
    }

    /**
     * Unlike the Namespace overload, an empty namespace throws here instead of being skipped.
     */
    public static String toNamespace(String namespace, String typeName) {
        if (Strings.isNullOrEmpty(namespace)) {
            throw new IllegalArgumentException("namespace is null or empty");
        }

        if (Strings.isNullOrEmpty(typeName)) {
            throw new IllegalArgumentException("typeName is null or empty");
        }

        return String.format(NAMESPACE_TYPE, namespace, typeName).toLowerCase();
    }
}
