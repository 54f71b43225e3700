/*
 * Holds one piece of source text together with its version, namespace, trust flag, package id,
 * name, location and a map of per-namespace versions. All of these are fixed at construction
 * through the nested Builder. A new builder starts with an empty body, name and location, the
 * current version, the empty namespace, no package id and an empty map. copy() seeds a builder
 * from an existing file, so a caller can change a few fields and build a new file.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.services.Version;

import java.util.Collections;
import java.util.Map;

/**
 * General source code, which the compiler uses.
 */
public class SourceFile {
    private final String body;
    private final Version version;
    private final Namespace namespace;
    private final boolean isTrusted;
    private final String allPackageId;
    private final String name;
    private final String location;
    private final Map<Namespace, StructuredVersion> namespaceStructuredVersionMap;

    private SourceFile(Builder builder) {
        body = builder.body;
        version = builder.version;
        namespace = builder.namespace;
        isTrusted = builder.isTrusted;
        allPackageId = builder.allPackageId;
        name = builder.name;
        location = builder.location;
        // The builder's map reference is kept as is, not copied, so later changes to that map are
        // visible through this file.
        namespaceStructuredVersionMap = builder.namespaceStructuredVersionMap;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getBody() {
        return body;
    }

    public Version getVersion() {
        return version;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public boolean isTrusted() {
        return isTrusted;
    }

    public String getAllPackageId() {
        return allPackageId;
    }

    @Override
    public String toString() {
        // Returns the whole source body, not the name or location.
        return body;
    }

    public String getLocation() {
        return location;
    }

    public Map<Namespace, StructuredVersion> getNamespaceStructuredVersionMap() {
        return namespaceStructuredVersionMap;
    }

    public SourceFile.Builder copy() {
        return new Builder().setSeed(this);
    }

    public static class Builder {
        private String body;
        private Version version = Version.CURRENT;
        private Namespace namespace = Namespace.EMPTY;
        /**
         * Sources are untrusted unless setTrusted(true) is called.
         */
        private boolean isTrusted = false;
        private String allPackageId = null;
        private String name;
        private String location = "";
        private Map<Namespace, StructuredVersion> namespaceStructuredVersionMap;

        private Builder() {
            this.name = "";
            this.body = "";
            // Collections.emptyMap is unmodifiable, so the default map cannot be added to; supply
            // a map through setNamespaceStructuredVersionMap instead.
            this.namespaceStructuredVersionMap = Collections.emptyMap();
        }

        public SourceFile build() {
            return new SourceFile(this);
        }

        public Builder setSeed(SourceFile other) {
            // Copies every field except the namespace version map, so a builder from copy() keeps
            // its empty default map unless that map is set again.
            this.allPackageId = other.allPackageId;
            this.isTrusted = other.isTrusted;
            this.location = other.location;
            this.name = other.name;
            this.namespace = other.namespace;
            this.body = other.body;
            this.version = other.version;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setVersion(Version version) {
            this.version = version;
            return this;
        }

        public Builder setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setTrusted(boolean trusted) {
            isTrusted = trusted;
            return this;
        }

        public Builder setAllPackageId(String allPackageId) {
            this.allPackageId = allPackageId;
            return this;
        }

        public Builder setLocation(String location) {
            this.location = location;
            return this;
        }

        public Builder setNamespaceStructuredVersionMap(Map<Namespace, StructuredVersion> namespaceVersionMap) {
            this.namespaceStructuredVersionMap = namespaceVersionMap;
            return this;
        }
    }
}
