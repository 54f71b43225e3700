/*
 * Each nested class is a type-name resolution rule: its lookup takes the parts of a dotted type
 * name and returns a TypeInfo, or null when the rule does not match. The rules come in three
 * groups, and each group asserts its part count. One-part rules cover scalar types, the exception
 * type, inner classes, the same namespace, System and Schema. Two-part and three-part rules
 * combine namespace, outer and inner names. Candidate strings are built with TypeName.toNamespace
 * ("ns/type") and TypeName.toInnerType ("outer$inner", lowercased), then resolved through
 * impl.find or impl.findCompiledType. Many rules read impl.types().current() and cast it to
 * CompilationUnitTypeInfo, so they need a compilation-unit type on the resolver's type stack.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Version;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.CompilationUnitTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

public class SymbolResolverRules {
    /**
     * Prefix that lookupInNamespace puts in front of a candidate name to form the slash-separated
     * string handed to impl.find.
     */
    static final String WRAPPER_PREFIX = "com/salesforce/api/";

    /**
     * Ignores its name and offset arguments and returns ApexTypeInfo.EXCEPTION;
     * PreV148SystemSystemException checks the name's shape before calling it.
     */
    private static TypeInfo lookupException(
            SymbolResolverImpl impl, List<String> typeNameLower, final int offset) {
        // Assume it is already an Exception
        return ApexTypeInfo.EXCEPTION;
    }

    /**
     * Builds a wrapper name for a one-part name and resolves it with impl.find. When
     * namespaceOnWrapper is true, the prefix is followed by toNamespace(namespace, part), which is
     * "namespace/part" lowercased, or the part unchanged if the namespace is empty. When it is
     * false, only the part follows the prefix.
     */
    private static TypeInfo lookupInNamespace(
            SymbolResolverImpl impl,
            List<String> typeNameLower,
            Namespace namespace,
            boolean namespaceOnWrapper) {
        // With assertions disabled, a longer list would go on using only its first part.
        assert typeNameLower.size() == 1; // this only looks for top-level types

        // Simple determination if we have a java wrapper around the "real" apex type
        String fileBasedClassName = TypeName.toNamespace(namespace, typeNameLower.get(0));

        // The wrapper name either carries the namespace or only the plain type name
        String wrapperClassName =
                namespaceOnWrapper
                        ? WRAPPER_PREFIX + fileBasedClassName
                        : WRAPPER_PREFIX + typeNameLower.get(0);

        // Whatever impl.find returns goes straight back; no other spelling is tried.
        return impl.find(wrapperClassName);
    }

    /**
     * Resolves a one-part name through the NAMED_SCALAR_OR_VOID table, then withholds types whose
     * minimum version is newer than the current source file's version.
     */
    public static class NamedScalarOrVoid extends SymbolResolverImpl.TypeNameResolutionRule {
        /**
         * One shared instance; the private constructor means callers use INSTANCE, as with the
         * other singleton rules below.
         */
        public static final SymbolResolverImpl.TypeNameResolutionRule INSTANCE =
                new NamedScalarOrVoid();

        private NamedScalarOrVoid() {}

        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            assert typeName.size() == 1;
            ApexTypeInfo type = ApexTypeInfo.NAMED_SCALAR_OR_VOID.get(typeName.get(0));
            // A miss in the table ends the rule with null before any version is read.
            if (type == null) {
                return null;
            }

            // With an empty type stack there is no source file, so version stays null and the
            // check below passes the type through. Otherwise the current type must be a
            // CompilationUnitTypeInfo for the cast to succeed. Example: a type whose minimum is
            // V148, used from a file whose version is not at least V148, gives null. A type with
            // no minimum is always returned.
            Version version =
                    impl.types().isEmpty()
                            ? null
                            : ((CompilationUnitTypeInfo) impl.types().current())
                                    .getSourceFile()
                                    .getVersion();

            // Check version
            return (type.getMinVersion() != null
                            && version != null
                            && !version.isAtLeast(type.getMinVersion()))
                    ? null
                    : type;
        }
    }

    public static class Exception extends SymbolResolverImpl.TypeNameResolutionRule {
        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            assert typeName.size() == 1;
            // Plain equals is case-sensitive, so only a part that is exactly "exception" maps to
            // ApexTypeInfo.EXCEPTION.
            return typeName.get(0).equals(SymbolConstants.EXCEPTION_SUFFIX_LOWER)
                    ? ApexTypeInfo.EXCEPTION
                    : null;
        }
    }

    public static class ParametricType extends SymbolResolverImpl.TypeNameResolutionRule {
        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            // No automatic resolution for parametric types
            return null;
        }
    }

    /**
     * Treats the one-part name as an inner type of the type on top of the stack.
     */
    public static class InnerClassOfCurrentClass extends SymbolResolverImpl.TypeNameResolutionRule {
        public static final SymbolResolverImpl.TypeNameResolutionRule INSTANCE =
                new InnerClassOfCurrentClass();

        private InnerClassOfCurrentClass() {}

        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            assert typeName.size() == 1;
            TypeInfo currentType = impl.types().current();
            // The current type's byte-code name is the outer part, so an outer name "Foo" and a
            // part "Bar" give "foo$bar".
            String innerTypeName =
                    TypeName.toInnerType(currentType.getByteCodeName(), typeName.get(0));
            // The inner-class rules for the current and enclosing class resolve through
            // findCompiledType, whereas the parent rule uses find.
            return impl.findCompiledType(innerTypeName);
        }
    }

    public static class InnerClassOfEnclosingClass
            extends SymbolResolverImpl.TypeNameResolutionRule {
        public static final SymbolResolverImpl.TypeNameResolutionRule INSTANCE =
                new InnerClassOfEnclosingClass();

        private InnerClassOfEnclosingClass() {}

        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            assert typeName.size() == 1;
            // The stack holds at most an outer type and one inner type, so penultimate() is the
            // enclosing outer type when the current type is an inner one.
            assert impl.types().size() <= 2 : "We only allow one layer of inner types.";
            TypeInfo currentType = impl.types().penultimate();
            // A null from penultimate() means there is no enclosing type, and the rule declines.
            if (currentType == null) {
                return null;
            }

            String innerTypeName =
                    TypeName.toInnerType(currentType.getByteCodeName(), typeName.get(0));
            return impl.findCompiledType(innerTypeName);
        }
    }

    public static class InnerClassOfParentClass extends SymbolResolverImpl.TypeNameResolutionRule {
        public static final SymbolResolverImpl.TypeNameResolutionRule INSTANCE =
                new InnerClassOfParentClass();

        private InnerClassOfParentClass() {}

        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            assert typeName.size() == 1;
            // Searching starts at the direct supertype of the current compilation unit, not at the
            // current type itself.
            TypeInfo currentType =
                    ((CompilationUnitTypeInfo) impl.types().current()).parents().superType();
            // Walks up the supertype chain until superType() gives null, and the first ancestor
            // that yields a match wins. Example: if the current type extends B, which extends C,
            // and both declare X, then "b$x" is found before "c$x" is tried.
            while (currentType != null) {
                String innerTypeName =
                        TypeName.toInnerType(currentType.getByteCodeName(), typeName.get(0));
                // This rule resolves through find rather than findCompiledType.
                TypeInfo foundTypeInfo = impl.find(innerTypeName);
                if (foundTypeInfo != null) {
                    return foundTypeInfo;
                }

                currentType = currentType.parents().superType();
            }

            return null;
        }
    }

    public static class TopLevelUdtInSameNamespace
            extends SymbolResolverImpl.TypeNameResolutionRule {
        public static final SymbolResolverImpl.TypeNameResolutionRule INSTANCE =
                new TopLevelUdtInSameNamespace();

        private TopLevelUdtInSameNamespace() {}

        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            assert typeName.size() == 1;
            CompilationUnitTypeInfo currentType =
                    (CompilationUnitTypeInfo) impl.types().current();
            // If the source file's namespace is empty or null, toNamespace returns the part
            // unchanged, so an unnamespaced file looks up the bare name. Otherwise it looks up
            // "ns/name" lowercased.
            String candidateName =
                    TypeName.toNamespace(
                            currentType.getSourceFile().getNamespace(), typeName.get(0));
            return impl.find(candidateName);
        }
    }

    public static class SystemNamespace extends SymbolResolverImpl.TypeNameResolutionRule {
        public static final SymbolResolverImpl.TypeNameResolutionRule INSTANCE =
                new SystemNamespace();

        private SystemNamespace() {}

        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            // The SYSTEM namespace is not put into the wrapper name: part "x" becomes the prefix
            // followed by "x".
            return lookupInNamespace(impl, typeName, Namespace.SYSTEM, false);
        }
    }

    public static class SchemaNamespace extends SymbolResolverImpl.TypeNameResolutionRule {
        public static final SymbolResolverImpl.TypeNameResolutionRule INSTANCE =
                new SchemaNamespace();

        private SchemaNamespace() {}

        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            // The namespace is kept in the wrapper name: the prefix is followed by
            // toNamespace(SCHEMA, part).
            return lookupInNamespace(impl, typeName, Namespace.SCHEMA, true);
        }
    }

    public static class VFComponentType extends SymbolResolverImpl.TypeNameResolutionRule {
        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            // Not implemented
            return null;
        }
    }

    public static class AuraComponentType extends SymbolResolverImpl.TypeNameResolutionRule {
        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            // Not implemented
            return null;
        }
    }

    public static class DynamicProviderType extends SymbolResolverImpl.TypeNameResolutionRule {
        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            // Not implemented
            return null;
        }
    }

    public static class InnerClassInSameNamespace
            extends SymbolResolverImpl.TypeNameResolutionRule {
        public static final SymbolResolverImpl.TypeNameResolutionRule INSTANCE =
                new InnerClassInSameNamespace();

        private InnerClassInSameNamespace() {}

        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            assert typeName.size() == 2;
            Namespace ns =
                    ((CompilationUnitTypeInfo) impl.types().current())
                            .getSourceFile()
                            .getNamespace();
            // The two parts are read as Outer.Inner, so "Foo" and "Bar" give "foo$bar".
            String candidateName = TypeName.toInnerType(typeName.get(0), typeName.get(1));
            // Only a namespaced source file adds its namespace, giving "ns/foo$bar"; otherwise
            // "foo$bar" is looked up as it is.
            if (!Namespace.isEmptyOrNull(ns)) {
                candidateName = TypeName.toNamespace(ns, candidateName);
            }

            return impl.find(candidateName);
        }
    }

    public static class NamespaceAndTopLevelUdt extends SymbolResolverImpl.TypeNameResolutionRule {
        public static final SymbolResolverImpl.TypeNameResolutionRule INSTANCE =
                new NamespaceAndTopLevelUdt();

        private NamespaceAndTopLevelUdt() {}

        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            assert typeName.size() == 2;
            // The two parts are read as Namespace.Type, so "ns" and "Foo" give "ns/foo". This
            // String overload throws IllegalArgumentException if either part is null or empty.
            String candidateName = TypeName.toNamespace(typeName.get(0), typeName.get(1));
            return impl.find(candidateName);
        }
    }

    public static class PreV148SystemSystemException extends SymbolResolverImpl.TypeNameResolutionRule {
        public static final SymbolResolverImpl.TypeNameResolutionRule INSTANCE =
                new PreV148SystemSystemException();

        private PreV148SystemSystemException() {
            // Unlike the other rules, it passes null and Version.V148 to the base rule
            // constructor; the base class decides how these two values restrict when the rule
            // applies.
            super(null, Version.V148);
        }

        @Override
        public TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            assert typeName.size() == 3;
            // Only works on the exact name `System.System.SomeException`
            if (typeName.get(0).equalsIgnoreCase(SymbolConstants.SYSTEM_NAMESPACE_NAME_LOWER)
                    && typeName.get(1).equalsIgnoreCase(SymbolConstants.SYSTEM_NAMESPACE_NAME_LOWER)
                    && typeName.get(2).endsWith(SymbolConstants.EXCEPTION_SUFFIX_LOWER)) {
                // The two System parts are compared ignoring case, while endsWith on the last part
                // is case-sensitive, so that part must end in lowercase "exception". A match such
                // as "system.system.fooexception" resolves to the generic exception type, not to a
                // specific one.
                return lookupException(impl, typeName, 1);
            }

            return null;
        }
    }

    public static class VFComponentType3 extends SymbolResolverImpl.TypeNameResolutionRule {
        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            // Not implemented
            return null;
        }
    }

    public static class AuraComponentType3 extends SymbolResolverImpl.TypeNameResolutionRule {
        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            // Not implemented
            return null;
        }
    }

    public static class DynamicProviderType3 extends SymbolResolverImpl.TypeNameResolutionRule {
        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            // Not implemented
            return null;
        }
    }

    public static class NamespaceOuterInner extends SymbolResolverImpl.TypeNameResolutionRule {
        public static final SymbolResolverImpl.TypeNameResolutionRule INSTANCE =
                new NamespaceOuterInner();

        private NamespaceOuterInner() {}

        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            assert typeName.size() == 3;
            // The three parts are read as Namespace.Outer.Inner, so "ns", "Foo" and "Bar" give
            // "ns/foo$bar".
            String candidateName =
                    TypeName.toNamespace(
                            typeName.get(0), TypeName.toInnerType(typeName.get(1), typeName.get(2)));
            return impl.find(candidateName);
        }
    }

    public static class GlobalModuleOuter extends SymbolResolverImpl.TypeNameResolutionRule {
        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            // Not implemented
            return null;
        }
    }

    public static class GlobalModuleOuterInner extends SymbolResolverImpl.TypeNameResolutionRule {
        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            // Not implemented
            return null;
        }
    }

    public static class FlowInterview extends SymbolResolverImpl.TypeNameResolutionRule {
        @Override
        TypeInfo lookup(SymbolResolverImpl impl, List<String> typeName) {
            // Not implemented
            return null;
        }
    }
}
