/*
 * Resolves an Apex type name that has been split into one to four dotted parts, using one small
 * rule class for each naming pattern. Each rule is a stateless singleton reached through its
 * INSTANCE field. Its lookup asserts the part count it handles and returns a TypeInfo, or null
 * when the pattern does not fit or nothing is found. Lookups read the resolver's stack of types
 * (current type, enclosing type, code unit, static context) and either build keys for find or
 * findCompiledType or ask the symbol provider for sObject, VF component, Aura component and flow
 * interview types. The two- and three-part System rules reuse other rules by passing them a
 * shorter sublist, and Util holds the shared case-insensitive patterns and built-in key builders.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.NamespaceFactory;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.Version;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.regex.Pattern;

interface TypeNameResolveRules {

    /**
     * Resolves a one-part name through the static table keyed by Apex name, then drops the hit if
     * the resolver's version is below the minimum version of the type's basic type.
     */
    class NamedScalarOrVoid extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new NamedScalarOrVoid();

        private NamedScalarOrVoid() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;
            TypeInfo type = TypeInfoTables.TYPES_BY_APEX_NAME.get(typeName.get(0));
            if (type == null) {
                return null;
            }
            // With an empty type stack VersionUtil.get is not called and the version stays null,
            // so any table entry is accepted without a version check.
            Version version = symbols.types().isEmpty() ? null : VersionUtil.get(symbols);
            // A type whose basic type has a minimum version above the current version resolves to
            // null, as if the name were unknown.
            return version == null || version.isGreaterThanOrEqual(type.getBasicType().getMinVersion()) ? type : null;
        }
    }

    class SObject extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new SObject();

        private SObject() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;
            // Whether the name is a known sObject is left entirely to the symbol provider; this
            // rule adds no checks of its own.
            return symbols.getSymbolProvider().getSObjectType(symbols, typeName.get(0));
        }
    }

    /**
     * Matches a one-part name against the type arguments of the current type. For example, if the
     * current generic type has an argument whose Apex name is "T", then "t" matches it, because
     * the comparison ignores case.
     */
    class ArgumentType extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new ArgumentType();

        private ArgumentType() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, final List<String> typeName) {
            assert typeName.size() == 1;
            TypeInfo currentType = symbols.types().currentType();
            // Static context is an optional flag: it must both be present and be true to block the
            // lookup. An absent flag counts as non-static.
            if (symbols.staticContext().exists() && symbols.staticContext().get()) {
                return null;
            }

            // Only the GenericTypeInfo visit can produce a result. Any other kind of current type
            // falls to _default and yields null.
            return currentType.accept(new TypeInfoVisitor.Default<TypeInfo>() {
                protected TypeInfo _default(TypeInfo type) {
                    return null;
                }

                public TypeInfo visit(GenericTypeInfo type) {
                    // Iterables.find with a null default returns the first argument that matches,
                    // or null when none does, instead of throwing.
                    return Iterables.find(type.getTypeArguments(), new Predicate<TypeInfo>() {
                        public boolean apply(TypeInfo argumentTypeInfo) {
                            return argumentTypeInfo.getApexName().equalsIgnoreCase(typeName.get(0));
                        }
                    }, null);
                }
            });
        }
    }

    /**
     * Builds the inner-type key from the current type's byte-code name and the simple name, and
     * resolves it through findCompiledType rather than find.
     */
    class InnerClassOfCurrentClass extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new InnerClassOfCurrentClass();

        private InnerClassOfCurrentClass() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;
            TypeInfo currentType = symbols.types().currentType();
            // Keys built here and throughout the rules come from the lower-case TypeNameUtil
            // helpers, so case in the source name does not affect the lookup.
            String innerTypeName = TypeNameUtil.toInnerTypeLower(currentType.getByteCodeName(), typeName.get(0));
            return symbols.findCompiledType(innerTypeName);
        }
    }

    class InnerClassOfEnclosingClass extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new InnerClassOfEnclosingClass();

        private InnerClassOfEnclosingClass() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;
            // A stack of size one holds only the current type. Calling enclosingType would have
            // nothing to return, so the rule exits early.
            if (symbols.types().size() == 1) {
                // No enclosing.
                return null;
            }
            TypeInfo currentType = symbols.types().enclosingType();
            String innerTypeName = TypeNameUtil.toInnerTypeLower(currentType.getByteCodeName(), typeName.get(0));
            return symbols.findCompiledType(innerTypeName);
        }
    }

    /**
     * Searches for the name as an inner type of each ancestor, starting at the direct superclass
     * and moving upward.
     */
    class InnerClassOfParentClass extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new InnerClassOfParentClass();

        private InnerClassOfParentClass() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;
            TypeInfo currentType = symbols.types().currentType();
            // Starts at the parent, not at the current type itself. Inner types of the current
            // class are handled by InnerClassOfCurrentClass.
            currentType = currentType.parents().superType();

            // The loop ends when superType returns null at the top of the chain. A current type
            // with no superclass never enters the loop.
            for (; currentType != null; currentType = currentType.parents().superType()) {
                String innerTypeName = TypeNameUtil.toInnerTypeLower(currentType.getByteCodeName(), typeName.get(0));
                TypeInfo foundTypeInfo = symbols.find(innerTypeName);
                // The first hit wins, so an inner type in a nearer ancestor hides one with the
                // same name further up.
                if (foundTypeInfo != null) {
                    return foundTypeInfo;
                }
            }

            return null;
        }
    }

    /**
     * Treats a one-part name as a top-level user type in the current type's namespace.
     */
    class TopLevelUdtInSameNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new TopLevelUdtInSameNamespace();

        private TopLevelUdtInSameNamespace() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;
            TypeInfo currentType = symbols.types().currentType();
            // If the current type's namespace is empty, the key depends on how toNamespaceLower
            // handles an empty namespace.
            String candidateName = TypeNameUtil.toNamespaceLower(currentType.getNamespace(), typeName.get(0));
            return symbols.find(candidateName);
        }
    }

    /**
     * Makes three attempts in order and returns the first non-null result: a user type keyed under
     * the System namespace, then the built-in System namespace under the API prefix, then the
     * built-in exception path.
     */
    class AllSystemNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new AllSystemNamespace();

        private AllSystemNamespace() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;
            // User-defined System types are tried first, so they take precedence over built-in
            // ones with the same name.
            TypeInfo type = symbols.find(TypeNameUtil.toNamespaceLower(Namespace.SYSTEM, typeName.get(0)));
            if (type != null) {
                return type;
            }
            type = Util.lookupInBuiltInNamespace(symbols, Namespace.SYSTEM, typeName.get(0));
            if (type != null) {
                return type;
            }
            // The last fallback returns null when the name is not a built-in exception either.
            return Util.lookupInBuiltInException(symbols, Namespace.SYSTEM, typeName.get(0));
        }
    }

    /**
     * Same key as the first attempt in AllSystemNamespace, but with no built-in or exception
     * fallback.
     */
    class UdtOnlySystemNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new UdtOnlySystemNamespace();

        private UdtOnlySystemNamespace() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;
            return symbols.find(TypeNameUtil.toNamespaceLower(Namespace.SYSTEM, typeName.get(0)));
        }
    }

    /**
     * Handles two-part names whose second part should resolve as a System type. The first part is
     * checked against "System" only from V156 on.
     */
    class TwoPartSystemNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new TwoPartSystemNamespace();

        private TwoPartSystemNamespace() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;
            // Returns null only when the first part is not "System" and the version is V156 or
            // later. For example, "Foo.String" passes below V156 and fails from V156. Because of
            // short-circuit evaluation, the version is read only when the first part is not
            // "System".
            if (!typeName.get(0).equalsIgnoreCase(Namespace.SYSTEM.toString()) && !VersionUtil.get(symbols).isLessThan(Version.V156)) {
                return null;
            }
            // subList(1, 2) is a one-element view holding the second part, which meets
            // AllSystemNamespace's size-one assertion. For example, "System.String" becomes
            // ["String"].
            return AllSystemNamespace.INSTANCE.lookup(symbols, typeName.subList(1, 2));
        }
    }

    class ThreePartSystemNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new ThreePartSystemNamespace();

        private ThreePartSystemNamespace() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 3;
            // Same version gate as the two-part rule: before V156 any first part is accepted, from
            // V156 only "System". Parts two and three are then resolved as an outer and inner type
            // in the System namespace.
            if (!typeName.get(0).equalsIgnoreCase(Namespace.SYSTEM.toString()) && !VersionUtil.get(symbols).isLessThan(Version.V156)) {
                return null;
            }
            return InnerClassInSystemNamespace.INSTANCE.lookup(symbols, typeName.subList(1, 3));
        }
    }

    /**
     * Built-in Schema namespace only; user types are not considered.
     */
    class SchemaNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new SchemaNamespace();

        private SchemaNamespace() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;
            return Util.lookupInBuiltInNamespace(symbols, Namespace.SCHEMA, typeName.get(0));
        }
    }

    // No namespace type.
    class BuiltInNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new BuiltInNamespace();

        private BuiltInNamespace() {
        }

        /**
         * Namespace.EMPTY yields the key for built-in types that sit under the API prefix with no
         * namespace segment.
         */
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;
            return Util.lookupInBuiltInNamespace(symbols, Namespace.EMPTY, typeName.get(0));
        }
    }

    /**
     * Resolves "<vf component namespace>.<name>" only when the code unit may see VF component
     * types. The component's namespace is taken from the current type rather than from the name.
     */
    class VfComponentTypeTwo extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new VfComponentTypeTwo();

        private VfComponentTypeTwo() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;
            Namespace outerNamespace = NamespaceFactory.parse(typeName.get(0));
            // Both conditions must hold. An untrusted code unit below V172 gets null even for a
            // well-formed name.
            if (Util.hasVfComponentTypes(symbols.types().currentCodeUnit())
                    && Namespace.VF_COMPONENT.equals(outerNamespace)) {
                Namespace innerNamespace = symbols.types().currentType().getNamespace();
                return symbols.getSymbolProvider().getVfComponentType(symbols, innerNamespace, typeName.get(1));
            }
            return null;
        }
    }

    /**
     * Three-part VF component form. The middle part selects the component's namespace.
     */
    class VfComponentTypeThree extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new VfComponentTypeThree();

        private VfComponentTypeThree() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 3;
            Namespace outerNamespace = NamespaceFactory.parse(typeName.get(0));
            if (Util.hasVfComponentTypes(symbols.types().currentCodeUnit())
                    && Namespace.VF_COMPONENT.equals(outerNamespace)) {
                Namespace myNamespace = NamespaceFactory.parse(typeName.get(1));
                // A middle part that parses to the VF namespace stands for the current type's own
                // namespace; any other middle part is used as given. For example, "<vf
                // component>.abc.Foo" looks up Foo in namespace abc.
                Namespace innerNamespace = Namespace.VF.equals(myNamespace)
                        ? symbols.types().currentType().getNamespace()
                        : myNamespace;
                return symbols.getSymbolProvider().getVfComponentType(symbols, innerNamespace, typeName.get(2));
            }
            return null;
        }
    }

    /**
     * Accepts only the exact pair of an Aura namespace followed by "component", compared ignoring
     * case.
     */
    class AuraComponentTypeTwo extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new AuraComponentTypeTwo();

        private AuraComponentTypeTwo() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;
            Namespace namespace = NamespaceFactory.parse(typeName.get(0));
            if (Namespace.AURA.equalsGlobal(namespace) && "component".equalsIgnoreCase(typeName.get(1))) {
                // The second part is passed as the name just as it was written, so its case
                // reaches the provider unchanged.
                return symbols.getSymbolProvider().getAuraComponentType(symbols, Namespace.AURA, typeName.get(1));
            } else {
                return null;
            }
        }
    }


    /**
     * Three-part Aura form. The middle part is parsed as the component's namespace and the last
     * part is the component name.
     */
    class AuraComponentTypeThree extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new AuraComponentTypeThree();

        private AuraComponentTypeThree() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 3;
            Namespace outerNamespace = NamespaceFactory.parse(typeName.get(0));
            Namespace innerNamespace = NamespaceFactory.parse(typeName.get(1));
            // The inner namespace is parsed before this check, even when the outer part does not
            // match.
            if (Namespace.AURA_COMPONENT.equalsGlobal(outerNamespace)) {
                return symbols.getSymbolProvider().getAuraComponentType(symbols, innerNamespace, typeName.get(2));
            }
            return null;
        }
    }

    /**
     * Resolves "Flow.Interview.<name>" in the current type's namespace. The first two parts must
     * match the flow namespace and "interview", ignoring case.
     */
    class FlowInterviewTypeThree extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new FlowInterviewTypeThree();

        private FlowInterviewTypeThree() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 3;
            Namespace outerNamespace = NamespaceFactory.parse(typeName.get(0));
            if (!Namespace.FLOW.equalsGlobal(outerNamespace) || !"interview".equalsIgnoreCase(typeName.get(1))) {
                return null;
            }
            // With three parts the flow's namespace is implied by the code being compiled, not
            // written in the name.
            Namespace namespace = symbols.types().currentType().getNamespace();
            return symbols.getSymbolProvider().getFlowInterviewType(symbols, namespace, typeName.get(2));
        }
    }

    /**
     * Four-part flow form. It uses the same prefix check as the three-part form, but the third
     * part names the namespace explicitly.
     */
    class FlowInterviewTypeFour extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new FlowInterviewTypeFour();

        private FlowInterviewTypeFour() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 4;
            Namespace outerNamespace = NamespaceFactory.parse(typeName.get(0));
            if (!Namespace.FLOW.equalsGlobal(outerNamespace) || !"interview".equalsIgnoreCase(typeName.get(1))) {
                return null;
            }
            // For "Flow.Interview.abc.MyFlow", namespace abc is parsed from the third part and
            // MyFlow is looked up in it.
            Namespace namespace = NamespaceFactory.parse(typeName.get(2));
            return symbols.getSymbolProvider().getFlowInterviewType(symbols, namespace, typeName.get(3));
        }
    }

    /**
     * Resolves "Outer.Inner" as an inner type within the current type's namespace.
     */
    class InnerClassInSameNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new InnerClassInSameNamespace();

        private InnerClassInSameNamespace() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;
            Namespace namespace = symbols.types().currentType().getNamespace();
            String candidateName = TypeNameUtil.toInnerTypeLower(typeName.get(0), typeName.get(1));
            // With an empty or null namespace the key is just the inner-type key. Otherwise it is
            // qualified with the current namespace, so "Outer.Inner" in namespace abc is looked up
            // as abc plus Outer.Inner.
            if (!Namespace.isEmptyOrNull(namespace)) {
                candidateName = TypeNameUtil.toNamespaceLower(namespace, candidateName);
            }
            return symbols.find(candidateName);
        }
    }

    /**
     * Like InnerClassInSameNamespace, except the key is always qualified with the System
     * namespace. ThreePartSystemNamespace reuses this rule for its last two parts.
     */
    class InnerClassInSystemNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new InnerClassInSystemNamespace();

        private InnerClassInSystemNamespace() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;
            String candidateName = TypeNameUtil.toNamespaceLower(Namespace.SYSTEM, TypeNameUtil.toInnerTypeLower(typeName.get(0), typeName.get(1)));
            return symbols.find(candidateName);
        }
    }

    /**
     * Treats the first part as a namespace and the second part as a top-level user type in it.
     */
    class NamespaceAndTopLevelUdt extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new NamespaceAndTopLevelUdt();

        private NamespaceAndTopLevelUdt() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            // Class with namespace prefix.
            assert typeName.size() == 2;
            // The namespace is passed as a raw string, so no check is made that it names a known
            // namespace before the lookup.
            String candidateName = TypeNameUtil.toNamespaceLower(typeName.get(0), typeName.get(1));
            return symbols.find(candidateName);
        }
    }

    /**
     * Matches exactly "System.System.<exception name>", ignoring case on both "System" parts.
     */
    class PreV148SystemSystemException extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new PreV148SystemSystemException();

        private PreV148SystemSystemException() {
            // Unlike most rules here, this passes null and V148 to the TypeNameResolveRule
            // constructor. Pre148SystemArrayException does the same with V146.
            super(null, Version.V148);
        }

        public TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 3;
            // Every accepted exception name maps to the shared base EXCEPTION type, not to a type
            // of its own.
            return Util.isSystem(typeName.get(0)) && Util.isSystem(typeName.get(1)) && TypeNameUtil.isException(typeName.get(2))
                    ? TypeInfos.EXCEPTION
                    : null;
        }
    }

    /**
     * Three parts read as namespace, outer type and inner type, combined into one
     * namespace-qualified inner-type key.
     */
    class NamespaceOuterInner extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new NamespaceOuterInner();

        private NamespaceOuterInner() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 3;
            String candidateName = TypeNameUtil.toNamespaceLower(typeName.get(0), TypeNameUtil.toInnerTypeLower(typeName.get(1), typeName.get(2)));
            return symbols.find(candidateName);
        }
    }

    /**
     * The first two parts together form one namespace through the two-argument parse. Its
     * lower-case name then qualifies the third part as a top-level type.
     */
    class GlobalModuleOuter extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new GlobalModuleOuter();

        private GlobalModuleOuter() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 3;
            // Unlike NamespaceAndTopLevelUdt, the namespace here comes from a parsed Namespace
            // object rather than a raw string.
            Namespace namespace = NamespaceFactory.parse(typeName.get(0), typeName.get(1));
            String candidateName = TypeNameUtil.toNamespaceLower(namespace.getNameLower(), typeName.get(2));
            return symbols.find(candidateName);
        }
    }

    /**
     * Four-part form of GlobalModuleOuter, where the last two parts are an outer and an inner
     * type.
     */
    class GlobalModuleOuterInner extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new GlobalModuleOuterInner();

        private GlobalModuleOuterInner() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 4;
            Namespace namespace = NamespaceFactory.parse(typeName.get(0), typeName.get(1));

            String candidateName = TypeNameUtil.toNamespaceLower(
                    namespace.getNameLower(),
                    TypeNameUtil.toInnerTypeLower(typeName.get(2), typeName.get(3)));
            return symbols.find(candidateName);
        }
    }

    /**
     * Resolves "<namespace>.<name>" as a built-in type under the API prefix, with a fallback for
     * the System namespace.
     */
    class BuiltInType extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new BuiltInType();

        private BuiltInType() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;
            // The first attempt uses the namespace-qualified key. For example, "Schema.Foo" is
            // looked up under the prefix with a Schema-qualified Foo.
            String candidateName = "com/salesforce/api/" + TypeNameUtil.toNamespaceLower(typeName.get(0), typeName.get(1));
            TypeInfo type = symbols.find(candidateName);
            if (type != null) {
                return type;
            }
            // If the first attempt misses and the first part is "System", a second attempt appends
            // the second part to the prefix as given, with no namespace segment. For any other
            // first part the result is null.
            return Util.isSystem(typeName.get(0)) ? symbols.find("com/salesforce/api/" + typeName.get(1)) : null;
        }
    }

    /**
     * Handles "System.<exception>". A bare "Exception" maps to the shared base type, and other
     * exception names go to the built-in exception path.
     */
    class TwoPartSystemExceptions extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new TwoPartSystemExceptions();

        private TwoPartSystemExceptions() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;
            if (Util.isSystem(typeName.get(0))) {
                // This check runs before the general isException test, so "System.Exception"
                // returns the shared base type without a lookup.
                if (Util.isBaseException(typeName.get(1))) {
                    return TypeInfos.EXCEPTION;
                }
                if (TypeNameUtil.isException(typeName.get(1))) {
                    return Util.lookupInBuiltInException(symbols, Namespace.SYSTEM, typeName.get(1));
                }
            }
            return null;
        }
    }

    /**
     * INSTANCE is typed as the concrete class, unlike the other rules, which type it as
     * TypeNameResolveRule.
     */
    class ApexPagesMappedTypes extends TypeNameResolveRule {
        public static final ApexPagesMappedTypes INSTANCE = new ApexPagesMappedTypes();

        private ApexPagesMappedTypes() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;
            // "ApexPages.X" is looked up as the built-in System type X under the API prefix, so
            // ApexPages names resolve to System types.
            return typeName.get(0).equalsIgnoreCase("ApexPages")
                    ? symbols.find("com/salesforce/api/" + TypeNameUtil.toNamespaceLower(Namespace.SYSTEM, typeName.get(1)))
                    : null;
        }
    }

    /**
     * A one-part "ArrayException", in any case, resolves to the built-in list exception.
     */
    class ArrayException extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new ArrayException();

        private ArrayException() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;
            // The exception name is passed already in lower case, because the System branch of
            // lookupInBuiltInException appends the name as given.
            return "ArrayException".equalsIgnoreCase(typeName.get(0))
                    ? Util.lookupInBuiltInException(symbols, Namespace.SYSTEM, "listexception")
                    : null;
        }
    }

    /**
     * Two-part form of ArrayException: "System.arrayException", ignoring case, resolves to the
     * same list exception.
     */
    class Pre148SystemArrayException extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new Pre148SystemArrayException();

        private Pre148SystemArrayException() {
            super(null, Version.V146);
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            // System.arrayException
            assert typeName.size() == 2;
            // The "system" check uses equalsIgnoreCase directly instead of Util.isSystem. Both
            // accept exactly "system" in any case.
            return "system".equalsIgnoreCase(typeName.get(0)) && "arrayException".equalsIgnoreCase(typeName.get(1))
                    ? Util.lookupInBuiltInException(symbols, Namespace.SYSTEM, "listexception")
                    : null;
        }
    }

    /**
     * A bare "Label", in any case, resolves to the label type of the empty namespace.
     */
    class Label extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new Label();

        private Label() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;
            return Util.isLabel(typeName.get(0)) ? symbols.getLabelTypeInfo(Namespace.EMPTY) : null;
        }
    }

    /**
     * "Label.<ns>" resolves to the label type of the namespace parsed from the second part.
     */
    class LabelNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new LabelNamespace();

        private LabelNamespace() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;
            return Util.isLabel(typeName.get(0))
                    ? symbols.getLabelTypeInfo(NamespaceFactory.parse(typeName.get(1)))
                    : null;
        }
    }

    /**
     * "System.Label" resolves to the same empty-namespace label type as a bare "Label".
     */
    class SystemLabel extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new SystemLabel();

        private SystemLabel() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;
            return Util.isSystem(typeName.get(0)) && Util.isLabel(typeName.get(1))
                    ? symbols.getLabelTypeInfo(Namespace.EMPTY)
                    : null;
        }
    }

    /**
     * "System.Label.<ns>" resolves to the label type of the namespace parsed from the third part.
     */
    class SystemLabelNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new SystemLabelNamespace();

        private SystemLabelNamespace() {
        }

        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 3;
            return Util.isSystem(typeName.get(0)) && Util.isLabel(typeName.get(1))
                    ? symbols.getLabelTypeInfo(NamespaceFactory.parse(typeName.get(2)))
                    : null;

        }
    }

    /**
     * Shared helpers for the rules above. The patterns are compiled once, and their (?i) flag
     * makes each test ignore case.
     */
    class Util {
        /**
         * Used with matches(), which requires the whole string to match. "SYSTEM" passes, but
         * "systems" or " system" fail.
         */
        private static final Pattern SYSTEM = Pattern.compile("(?i)system");
        private static final Pattern LABEL = Pattern.compile("(?i)label");
        private static final Pattern BASE_EXCEPTION = Pattern.compile("(?i)exception");

        /**
         * Builds the built-in key by putting the API prefix in front of the namespace-qualified
         * name.
         */
        private static TypeInfo lookupInBuiltInNamespace(SymbolResolverImpl symbols, Namespace namespace, String name) {
            return symbols.find("com/salesforce/api/" + TypeNameUtil.toNamespaceLower(namespace, name));
        }

        /**
         * For the System namespace, the name is appended directly after the exception prefix, with
         * no namespace and without lower-casing. Other namespaces get a namespace-qualified key
         * under the same prefix.
         */
        private static TypeInfo lookupInBuiltInException(SymbolResolverImpl symbols, Namespace namespace, String name) {
            return namespace.equals(Namespace.SYSTEM)
                    ? symbols.find("com/salesforce/api/exception/" + name)
                    : symbols.find("com/salesforce/api/exception/" + TypeNameUtil.toNamespaceLower(namespace, name));
        }

        /**
         * Trusted code units always qualify. Others qualify only when their applicable version is
         * V172 or later.
         */
        private static boolean hasVfComponentTypes(CodeUnitDetails codeUnit) {
            return codeUnit.isTrusted() || Version.V172.isLessThanOrEqual(codeUnit.getApplicableVersion());
        }

        private static boolean isSystem(String name) {
            return SYSTEM.matcher(name).matches();
        }

        private static boolean isLabel(String name) {
            return LABEL.matcher(name).matches();
        }

        private static boolean isBaseException(String name) {
            return BASE_EXCEPTION.matcher(name).matches();
        }
    }
}
