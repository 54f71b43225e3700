package apex.jorje.semantic.compiler;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Given an actual namespace string (e.g. "System"), parse will figure out
// what it's supposed to be.
public class NamespaceFactory {
    /**
     * Each side excludes underscores, so "A__B" splits into A and B but "A__B__C" or "A___B" falls
     * through to an unqualified namespace.
     */
    private static final Pattern NAMESPACE = Pattern.compile("([^_]*)__([^_]*)");
    /**
     * Plain HashMap with unsynchronized check-then-put.
     */
    private static final Map<String, Namespace> STRING_TO_NAMESPACE = Maps.newHashMap();

    /**
     * Creates a namespace based on a string. The result is saved in a private map,
     * so repeated calls with the same string return the same namespace.
     * <p>
     * Namespaces can be one of two forms.
     * Qualified looks like global__module, and unqualified looks like globalNamespace.
     * <p>
     * Example usage:
     * <pre>{@code
     *     Namespace a = NamespaceFactory.parse("NS__A");
     *     a.getGlobal();   // NS
     *     a.getModule();   // A
     *     a.toString();    // NS__A
     *
     *     Namespace b = NamespaceFactory.parse("System");
     *     b.getGlobal();   // System
     *     b.getModule();   // the empty string
     *     b.toString();    // System
     * }</pre>
     *
     * @param fullNamespace A namespace in the unqualified or qualified form (e.g. global__module
     *                      or globalNamespace)
     * @return the namespace for the string
     */
    public static Namespace parse(String fullNamespace) {
        // The key is the exact input string, so "System" and "SYSTEM" are cached as separate but
        // equal namespaces.
        if (STRING_TO_NAMESPACE.containsKey(fullNamespace)) {
            return STRING_TO_NAMESPACE.get(fullNamespace);
        }
        // A null argument throws here, since matcher rejects a null input.
        Matcher m = NAMESPACE.matcher(fullNamespace);
        final Namespace namespace = m.matches() ? create(m.group(1), m.group(2)) : create(fullNamespace);
        STRING_TO_NAMESPACE.put(fullNamespace, namespace);
        return namespace;
    }

    /**
     * Both parts must be non-empty; the key matches the one the single-string form builds for the
     * same text.
     */
    public static Namespace parse(String global, String module) {
        assert !Strings.isNullOrEmpty(global) && !Strings.isNullOrEmpty(module);
        final String key = global + "__" + module;
        if (STRING_TO_NAMESPACE.containsKey(key)) {
            return STRING_TO_NAMESPACE.get(key);
        }

        final Namespace namespace = create(global, module);
        STRING_TO_NAMESPACE.put(key, namespace);
        return namespace;
    }

    public static Namespace create(String global) {
        return create(global, null);
    }

    /**
     * Creates a {@link Namespace} without caching it.
     * Notably, module can be null.
     */
    public static Namespace create(String global, String module) {
        return new Namespace(global, module);
    }
}
