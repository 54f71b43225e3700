/*
 * Resolves Apex type names, methods and variables for the compiler, and records every compiled
 * code unit. Name lookups lowercase their parts and try the rule group for that many parts in
 * order, taking either the default order or the method-call order according to a mutable flag.
 * Byte-code name lookups try compiled units, then the built-in table, then the symbol provider.
 * Method and variable queries go to MethodResolver and VariableResolver, which both receive this
 * instance. The type stack, local variables, static context and field context are not held here;
 * each call reads them from the compiler's context.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.JavaRef;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.LabelFieldTable;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariableMap;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameParser;
import apex.jorje.services.Version;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SymbolResolverImpl implements SymbolResolver {

    private final ApexCompiler compiler;
    /**
     * Compiled units keyed by their exact byte-code name; only fetchTypeInfoHelper reads this map.
     */
    private final Map<String, CodeUnitDetails> compiledTypesByName;
    /**
     * The same units keyed by lowered name in a case-insensitive map; get, find and
     * findCompiledType read this one.
     */
    private final Map<String, CodeUnitDetails> compiledTypesByLowerName;
    private final VariableResolver variables;
    private final MethodResolver methods;
    private final TriggerVariableMap triggerVariableMap;
    /**
     * System.Label types created on demand, one per namespace string, with keys compared without
     * regard to case.
     */
    private final Map<String, TypeInfo> labelTypes;
    /**
     * When true, name lookups use MethodCallTypeNameResolutionOrder instead of the default order;
     * it starts false.
     */
    private boolean useMethodTypeResolutionRules;

    public SymbolResolverImpl(final ApexCompiler compiler) {
        this.compiler = compiler;
        this.compiledTypesByName = new HashMap<>();
        this.compiledTypesByLowerName = new CaseInsensitiveMap<>();
        this.useMethodTypeResolutionRules = false;
        this.labelTypes = new CaseInsensitiveMap<>();
        this.triggerVariableMap = new TriggerVariableMap();
        // The helpers are created last, so the maps and flag are already set when they receive
        // this instance.
        variables = new VariableResolver(this);
        methods = new MethodResolver(this);
    }

    private List<TypeNameResolutionGroup> getTypeNameRules() {
        return useMethodTypeResolutionRules ? MethodCallTypeNameResolutionOrder.RULES :
            DefaultTypeNameResolutionOrder.RULES;
    }

    @Override
    public void setUseMethodTypeResolutionRules(final boolean enable) {
        this.useMethodTypeResolutionRules = enable;
    }

    @Override
    public TypeInfo lookupTypeInfo(final InternalTypeInfo type) {
        return lookupTypeInfo(type.getLookupName());
    }

    @Override
    public TypeInfo lookupTypeInfo(final TypeRef typeRef) {
        // Class references split on whether they carry a Java reference. Array references become a
        // List of the resolved element type.
        return typeRef.match(new TypeRef.MatchBlock<TypeInfo>() {
            @Override
            public TypeInfo _case(final TypeRef.ClassTypeRef typeRef) {
                return typeRef.javaRef.match(new Optional.MatchBlock<JavaRef, TypeInfo>() {
                    @Override
                    public TypeInfo _case(final Optional.Some<JavaRef> x) {
                        // Java classes can only be referenced from trusted code units.
                        if (SymbolResolverImpl.this.types().currentCodeUnit().isTrusted()) {
                            final Class<?> clazz = JavaTypeInfoUtil.get().lookupClass(
                                PrinterUtil.get().getFactory()
                                    .dottedIdentifier()
                                    .print(typeRef.className, new PrintContext()));
                            return clazz == null
                                ? UnresolvedTypeInfoFactory.createFromIdentifiers(typeRef.className)
                                : JavaTypeInfoUtil.get().createJava(clazz);
                        }
                        // An untrusted unit gets an unresolved type for any Java reference, even
                        // one that names an existing class.
                        return UnresolvedTypeInfoFactory.createFromIdentifiers(typeRef.className);
                    }

                    @Override
                    public TypeInfo _case(final Optional.None<JavaRef> x) {
                        final TypeInfo type = SymbolResolverImpl.this.lookupTypeInfoIdentifiers(typeRef.className);
                        return typeRef.typeArguments.match(new Optional.MatchBlock<List<TypeRef>, TypeInfo>() {
                            @Override
                            public TypeInfo _case(final Optional.Some<List<TypeRef>> x) {
                                // Example: below V184, Foo<Integer> where Foo is not generic
                                // resolves to plain Foo. From V184 on, or with an empty argument
                                // list, the arguments go on to GenericTypeInfoFactory.
                                if (Version.V184.isGreaterThan(VersionUtil.get(SymbolResolverImpl.this)) &&
                                    !x.value.isEmpty() && !GenericTypeInfoUtil.isGenericType(type)) {
                                    // Before V184, type arguments on a non-generic type are ignored
                                    return type;
                                }
                                // Lists.transform returns a lazy view, so each argument's lookup
                                // runs when the factory reads that element, and again on every
                                // later read.
                                final List<TypeInfo> types = Lists.transform(x.value, new Function<TypeRef, TypeInfo>() {
                                    @Override
                                    public TypeInfo apply(final TypeRef typeRef) {
                                        return SymbolResolverImpl.this.lookupTypeInfo(typeRef);
                                    }
                                });

                                return (TypeInfo)GenericTypeInfoFactory.create(type, types);
                            }

                            @Override
                            public TypeInfo _case(final Optional.None<List<TypeRef>> x) {
                                // A generic type written without type arguments is wrapped as
                                // unresolved instead of being returned as is.
                                if (GenericTypeInfoUtil.isGenericType(type)) {
                                    return (TypeInfo)UnresolvedTypeInfoFactory.create(type);
                                }
                                return type;
                            }
                        });
                    }
                });
            }

            @Override
            public TypeInfo _case(final TypeRef.ArrayTypeRef typeRef) {
                // A held type that is itself an array recurses here, which gives a list of lists.
                final TypeInfo heldType = SymbolResolverImpl.this.lookupTypeInfo(typeRef.heldType);
                return (TypeInfo)GenericTypeInfoFactory.create(TypeInfos.LIST, heldType);
            }
        });
    }

    @Override
    public TypeInfo lookupTypeInfo(final String... names) {
        return lookupTypeInfo(Arrays.asList(names));
    }

    @Override
    public TypeInfo lookupTypeInfo(final List<String> names) {

        // Lowered view used only for rule matching. The original-case names are kept for the
        // unresolved result.
        final List<String> lowerNames =  Lists.transform(names, StringUtil.TO_LOWER_NAME);
        assert !lowerNames.isEmpty();

        // If there are more names than we have rules, we can conclude the type is unsupported by
        // the compiler (and not simply unresolvable).
        if (names.size() > DefaultTypeNameResolutionOrder.RULES.size()) {
            return UnresolvedTypeInfoFactory.create(names);
        }

        // The group is chosen by position: a two-part name such as System.Foo takes the second
        // group.
        final TypeNameResolutionGroup group = getTypeNameRules().get(lowerNames.size() - 1);
        assert group != null;
        assert group.getNumParts() == lowerNames.size();
        // With an empty type stack the version stays null, and isApplicableToVersion then skips
        // every rule's minimum-version check.
        final Version version = compiler.getCompilerContext().types().isEmpty() ? null : VersionUtil.get(this);
        final Predicate<TypeNameResolveRule> isApplicable = new Predicate<TypeNameResolveRule>() {
            @Override
            public boolean apply(final TypeNameResolveRule rule) {
                return rule.isApplicableToVersion(version);
            }
        };
        // The filter is a lazy view. Rules are checked for version and tried in list order, and
        // the first non-null type is returned without trying later rules.
        for (final TypeNameResolveRule rule : Collections2.filter(group.getRules(), isApplicable)) {
            final TypeInfo type = rule.lookup(this, lowerNames);
            if (null != type) {
                assert(type.isResolved());
                return type;
            }
        }
        // When no rule matched, an unresolved type is built from the names in their original case.
        return UnresolvedTypeInfoFactory.create(names);
    }

    @Override
    public TypeInfo lookupTypeInfoIdentifiers(final List<Identifier> names) {
        return lookupTypeInfo(Lists.transform(names, StringUtil.IDENTIFIER_TO_NAME));
    }

    @Override
    public TypeInfo fetchTypeInfo(final String byteCodeName) {
        return fetchTypeInfo(TypeNameParser.parseByteCodeName(byteCodeName));
    }

    @Override
    public TypeInfo fetchTypeInfo(final TypeNameParser.TypeName typeName) {
        // A name with arguments first resolves its base, then each argument in order through this
        // same method, so nested arguments recurse. It then combines them into one generic type.
        final TypeInfo type = fetchTypeInfoHelper(typeName.name);
        if (typeName.arguments.isEmpty()) {
            return type;
        }

        final List<TypeInfo> builder = Lists.newArrayList();
        for (final TypeNameParser.TypeName typeArgument : typeName.arguments) {
            builder.add(fetchTypeInfo(typeArgument));
        }
        return (TypeInfo)GenericTypeInfoFactory.create(type, builder);
    }

    @Override
    public MethodInfo lookupMethodInfo(final IdentifierContext context, final TypeInfo type,
                                       final Signature signature) {
        return methods.lookup(context, type, signature);
    }

    @Override
    public Variable lookupVariableInfo(final IdentifierContext context, final TypeInfo type, final Identifier name) {
        return variables.lookup(context, type, name);
    }

    @Override
    public List<Variable> lookupVariableInfo(final IdentifierContext context, final TypeInfo type, final List<Identifier> names) {
        return variables.lookup(context, type, names);
    }

    @Override
    public VariableResolver.StaticResult lookupStaticVariableInfo(final List<Identifier> names) {
        return variables.lookupStatic(names);
    }

    @Override
    public void add(final CodeUnitDetails codeUnit) {
        assert(!compiledTypesByLowerName.containsKey(codeUnit.getType().getByteCodeName()));

        // Both maps must be updated together: the name-rule lookups read the lowered map, while
        // byte-code fetches read the exact-case one.
        compiledTypesByLowerName.put(codeUnit.getType().getByteCodeName().toLowerCase(), codeUnit);

        compiledTypesByName.put(codeUnit.getType().getByteCodeName(), codeUnit);
    }

    @Override
    public TypeInfo get(final String fullNameLower) {
        // Sees only compiled user types, unlike find, which also checks wrapper types and the
        // symbol provider.
        final CodeUnitDetails codeUnit = compiledTypesByLowerName.get(fullNameLower);
        return null == codeUnit ? null : codeUnit.getType();
    }

    @Override
    public TypeStack types() {
        return compiler.getCompilerContext().types();
    }

    @Override
    public LocalVariableTable variables() {
        return compiler.getCompilerContext().variables();
    }

    @Override
    public StaticContext staticContext() {
        return compiler.getCompilerContext().staticContext();
    }

    @Override
    public FieldContext fields() {
        return compiler.getCompilerContext().fieldContext();
    }

    @Override
    public SymbolProvider getSymbolProvider() {
        return compiler.getInput().getSymbolProvider();
    }

    @Override
    public AccessEvaluator getAccessEvaluator() {
        return compiler.getInput().getAccessEvaluator();
    }

    @Override
    public QueryValidator getQueryValidator() {
        return compiler.getInput().getQueryValidator();
    }

    @Override
    public CompilerService getCompilerService() {
        return compiler;
    }

    @Override
    public TriggerVariable getTriggerVariable(final TypeInfo type, final String name) {
        // The map lookup also uses the type currently on the stack, so the same type and name can
        // give different trigger variables under different current types.
        return triggerVariableMap.get(types().currentType(), type, name);
    }

    @Override
    public TypeInfo getLabelTypeInfo(final Namespace namespace) {
        // Built on the first request for a namespace and reused afterwards. Its field table is
        // supplied through Initializers.memoize with a LabelFieldTable for that namespace.
        TypeInfo type = labelTypes.get(namespace.toString());
        if (type == null) {
            type = StandardTypeInfoImpl.builder()
                .setApexName("System.Label")
                .setByteCodeName("com/salesforce/api/System.Label")
                .setModifiers(Modifiers.builder()
                    .addModifiers(ModifierTypeInfos.HIDDEN)
                    .build())
                .setBasicType(BasicType.APEX_OBJECT)
                .setNamespace(Namespace.SYSTEM)
                .setFields(Initializers.memoize(new Initializer<FieldTable, TypeInfo>() {
                    @Override
                    public FieldTable get(final TypeInfo type) {
                        return new LabelFieldTable(type, namespace);
                    }
                }))
                .buildResolved();
            labelTypes.put(namespace.toString(), type);
        }
        return type;

    }

    private TypeInfo fetchTypeInfoHelper(final String typeName) {

        TypeInfo type;
        // Tried in order: compiled units by exact name, then the built-in byte-code table, then
        // the symbol provider. The first non-null result wins.
        final CodeUnitDetails codeUnitDetails = compiledTypesByName.get(typeName);

        type = null == codeUnitDetails ? null : codeUnitDetails.getType();
        if(null != type) {
            return type;
        }

        type = TypeInfoTables.TYPES_BY_BYTE_CODE_NAME.get(typeName);
        if(null != type) {
            return type;
        }

        type = compiler.getInput().getSymbolProvider().fetch(this, typeName);
        if(null != type) {
            return type;
        }

        // If all else fails, create a blank one.
        return UnresolvedTypeInfoFactory.create(typeName);
    }

    /**
     * Finds a type by its lower cased full name, checking the wrapper types, then the
     * symbol provider, then the compiled user types.
     *
     * @return the TypeInfo for a class or interface, null if unable to resolve a TypeInfo
     */
    /*default*/ TypeInfo find(final String lowerCaseFullName) {
        assert StringUtil.isLowerCase(lowerCaseFullName);

        TypeInfo type;

        type = TypeInfoTables.WRAPPER_TYPES.get(lowerCaseFullName);
        if(null != type) {
            return type;
        }

        // The provider is asked before compiled user types, so a provider type with the same
        // lowered name hides a compiled one in this lookup.
        type = compiler.getInput().getSymbolProvider().find(this, lowerCaseFullName);
        if (null != type) {
            return type;
        }

        final CodeUnitDetails userTypeInfo = compiledTypesByLowerName.get(lowerCaseFullName);
        return null == userTypeInfo ? null : userTypeInfo.getType();
    }

    /**
     * Finds a compiled user type by its lower cased full name.
     *
     * @return the TypeInfo for a class or interface, null if unable to resolve a TypeInfo
     */
    /*default*/ TypeInfo findCompiledType(final String lowerCaseFullName) {
        assert(StringUtil.isLowerCase(lowerCaseFullName));

        return
            compiledTypesByLowerName.containsKey(lowerCaseFullName)
            ? compiledTypesByLowerName.get(lowerCaseFullName).getType()
            : null;
    }

}
