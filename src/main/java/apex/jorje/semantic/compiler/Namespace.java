/*
 * Represents a namespace as a global part plus an optional module part, and defines constants for
 * well-known namespaces. The constants are built with NamespaceFactory.create, so they are not
 * stored in the factory's cache. Because equality uses the lower-cased name, a namespace parsed
 * from "system" still equals SYSTEM.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

/**
 * A namespace, either unqualified (a global name only) or qualified as
 * global__module. Null parts are stored as the empty string.
 * <p>
 * Equality and hashing use the lower-cased full name, so comparison is
 * case-insensitive.
 */
public class Namespace {
    public static final Namespace SYSTEM = NamespaceFactory.create("System");
    public static final Namespace SCHEMA = NamespaceFactory.create("Schema");
    public static final Namespace VF_COMPONENT = NamespaceFactory.create("Component");
    public static final Namespace VF = NamespaceFactory.create("c");
    public static final Namespace AURA_COMPONENT = NamespaceFactory.create("Cmp");
    public static final Namespace AURA = NamespaceFactory.create("Aura");
    public static final Namespace APEX = NamespaceFactory.create("Apex");
    /**
     * Built from null, so its global, module and name are all the empty string; isEmptyOrNull
     * relies on this, so any namespace whose full name is empty counts as empty.
     */
    public static final Namespace EMPTY = NamespaceFactory.create(null);
    public static final Namespace DATABASE = NamespaceFactory.create("Database");
    public static final Namespace FLOW = NamespaceFactory.create("Flow");
    public static final Namespace APPROVAL = NamespaceFactory.create("Approval");
    public static final Namespace CONNECT_API = NamespaceFactory.create("ConnectApi");
    public static final Namespace CUSTOM_METADATA = NamespaceFactory.create("CustomMetadata");

    private final String global;
    private final String module;

    private final String name;
    private final String nameLowerCase;

    Namespace(String global, String module) {
        this.global = MoreObjects.firstNonNull(global, "");
        this.module = MoreObjects.firstNonNull(module, "");
        // Example: ("NS", "A") gives the name NS__A, while ("NS", null) or ("NS", "") gives NS
        // with no separator. The test reads the raw argument, which agrees with the stored field
        // because null becomes the empty string.
        this.name = Strings.isNullOrEmpty(module) ? this.global : (this.global + "__" + this.module);
        this.nameLowerCase = this.name.toLowerCase();
    }

    public static boolean isEmptyOrNull(Namespace namespace) {
        return namespace == null || namespace.equals(Namespace.EMPTY);
    }

    /**
     * Compares the namespaces in full, module included, ignoring case.
     */
    public static boolean equals(TypeInfo t1, TypeInfo t2) {
        assert t1 != null && t2 != null && t1.getNamespace() != null && t2.getNamespace() != null;
        return t1.getNamespace().equals(t2.getNamespace());
    }

    /**
     * Compares only the global parts, so NS__A and NS__B match here but not under equals.
     */
    public static boolean equalsGlobal(TypeInfo t1, TypeInfo t2) {
        assert t1 != null && t2 != null && t1.getNamespace() != null && t2.getNamespace() != null;
        return t1.getNamespace().equalsGlobal(t2.getNamespace());
    }

    public String getNameLower() {
        return nameLowerCase;
    }

    public String getGlobal() {
        return global;
    }

    public String getModule() {
        return module;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Namespace namespace = (Namespace) o;

        return Objects.equal(nameLowerCase, namespace.nameLowerCase);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(nameLowerCase);
    }

    @Override
    public final String toString() {
        return name;
    }

    public boolean equalsGlobal(Namespace other) {
        // The constructor stores both globals as non-null strings; they are compared ignoring
        // case, consistent with the case-insensitive equals.
        if (this.global != null && other.global != null) {
            if (!this.global.equalsIgnoreCase(other.global)) {
                return false;
            }
        } else if (!(global == null && other.global == null)) {
            return false;
        }
        return true;
    }
}
