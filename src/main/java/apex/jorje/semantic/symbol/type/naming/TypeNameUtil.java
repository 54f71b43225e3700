package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Ordering;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class TypeNameUtil {

    /**
     * True for type-argument placeholders, i.e. types not yet bound to a concrete type.
     */
    public static final Predicate<TypeInfo> HAS_PLACEHOLDER = new Predicate<TypeInfo>() {
        @Override
        public boolean apply(TypeInfo type) {
            return type instanceof ArgumentTypeInfo;
        }
    };

    private static final String INNER_TYPE = "%s$%s";
    private static final String NAMESPACE_DOT_NAME = "%s.%s";
    private static final String NAMESPACE_SLASH_NAME = "%s/%s";
    private static final Pattern APEX_BASE_EXCEPTION = Pattern.compile("(?i)system.apexbaseexception");
    /**
     * "$$" appears only through the generic markers "$$l", "$$c" and "$$r", so a name containing
     * it is parameterized.
     */
    private static final Predicate<String> CHECK_GENERIC =
            new Predicate<String>(){
                @Override
                public boolean apply(String s) {
                    return s.contains("$$");
                }
            };

    private static final Function<TypeInfo, String> TO_UNPARAMETERIZED_BYTE_CODE_NAME =
            new Function<TypeInfo, String>() {
                @Override
                public String apply(TypeInfo type) {
                    return GenericTypeInfoUtil.getRootType(type).getByteCodeName();
                }
            };

    /**
     * The case-insensitive flag starts after ".*", so only the trailing "exception" is matched
     * without regard to case.
     */
    private static final Pattern EXCEPTION = Pattern.compile(".*(?i)exception$");

    private TypeNameUtil() {
    }

    /**********************************************************************************************
     * Name format implementation
     **********************************************************************************************/

    public static String createApexName(TypeNameProvider type, List<TypeInfo> argumentTypes) {
        // With no arguments, or any unbound placeholder among them, the plain name is returned.
        // Otherwise List with String gives "List<String>" and Map gives "Map<String, Integer>".
        return
                argumentTypes.isEmpty() ? type.getApexName() :
                    TypeInfoUtil.containsPlaceholders(argumentTypes) ? type.getApexName() :
                    createName(type, argumentTypes, TypeInfo.TO_APEX_NAME, "%s<%s>", ", ");
    }

    public static String createByteCodeName(TypeNameProvider type, List<TypeInfo> argumentTypes) {
        // Same rules as createApexName; List with String gives "List$$lString$$r".
        return
                argumentTypes.isEmpty() ? type.getByteCodeName() :
                    TypeInfoUtil.containsPlaceholders(argumentTypes) ? type.getByteCodeName() :
                    createName(type, argumentTypes, TypeInfo.TO_BYTE_CODE_NAME, "%s$$l%s$$r", "$$c");
    }

    private static String createName(TypeNameProvider type, List<TypeInfo> argumentTypes,
            Function<TypeNameProvider, String> function, String format, String delimit) {
        // The same function formats both the base type and each argument, so the output mixes no
        // name forms.
        return String.format(format,
                function.apply(type),
                Joiner.on(delimit).join(Collections2.transform(argumentTypes, function)));
    }

    public static String createName(String separator, String... names) {
        // Parts rejected by StringUtil.NOT_EMPTY are dropped before joining, so they add no
        // separator.
        return Joiner.on(separator).join(Collections2.filter(Arrays.asList(names), StringUtil.NOT_EMPTY));
    }

    public static String createTypeSignature(String byteCodeName) {
        assert !Strings.isNullOrEmpty(byteCodeName) : "no byte code name";
        // JVM reference-type descriptor form: "ns/Foo" becomes "Lns/Foo;".
        return String.format("L%s;", byteCodeName);
    }

    /**
     * Gets the Apex name for the specified {@link GenericTypeInfo} without the parameters
     * that might of been specified.
     *
     */
    public static String nonGenericApexName(GenericTypeInfo type) {
        // Cuts at the first '<', so "Map<String, List<Integer>>" gives "Map".
        int index = type.getApexName().indexOf('<');
        return index >= 0
            ? type.getApexName().substring(0, index)
            : type.getApexName();
    }

    /**********************************************************************************************
     * Erasure
     **********************************************************************************************/

    /**
     * Gets the bytecode name of this type without any type arguments. For example,
     * erasedByteCodeName(Box<String>) -> Box
     */
    public static String erasedByteCodeName(TypeInfo type) {
        // A null type yields "" rather than throwing.
        String name = type != null
            ? TO_UNPARAMETERIZED_BYTE_CODE_NAME.apply(type) :
            "";

        assert !name.contains("$$");
        return name;
    }

    /**
     * See {@link #erasedByteCodeNames(Collection)}.
     */
    static String[] erasedByteCodeNames(TypeInfo ... types) {
        return erasedByteCodeNames(Arrays.asList(types));
    }

    /**
     * Gets a list of sorted unparameterized byte code names from the declared types.
     *
     * @param types the list of declared types to get the byte code names for.
     * @return the sorted array of byte code names
     */
    public static String[] erasedByteCodeNames(Collection<TypeInfo> types) {
        // Natural String order is case-sensitive. Sorting makes the result independent of the
        // input order, and the result is a new array.
        List<String> names = Ordering.natural()
                            .sortedCopy(Collections2.transform(types, TO_UNPARAMETERIZED_BYTE_CODE_NAME));

        assert Collections2.filter(names, CHECK_GENERIC).isEmpty();
        return names.toArray(new String[names.size()]);
    }

    /**********************************************************************************************
     * Others
     **********************************************************************************************/

    /**
     * Joins an enclosing type name and an inner type name with '$', in lower case.
     * <p>For example:
     * <pre>
     *   toInnerTypeLower("OuterType", "InnerType"); # "outertype$innertype"
     * </pre>
     *
     * @param enclosingTypeName the name of the enclosing type
     * @param innerTypeName the name of the inner type.
     * @return the lower case inner type name.
     *
     * @throws IllegalArgumentException if {@code enclosingTypeName} or {@code innerTypeName} is null or empty.
     */
    public static String toInnerTypeLower(String enclosingTypeName, String innerTypeName) {
        if (Strings.isNullOrEmpty(enclosingTypeName)) {
            throw new IllegalArgumentException("enclosingTypeName is null or empty");
        }
        if (Strings.isNullOrEmpty(innerTypeName)) {
            throw new IllegalArgumentException("innerTypeName is null or empty");
        }
        // Lower-cased with the default locale, e.g. ("Outer", "Inner") gives "outer$inner".
        return String.format(INNER_TYPE, enclosingTypeName, innerTypeName).toLowerCase();
    }

    /**
     * Converts a namespace and type name to a namespace name.
     * <p>For example:
     * <pre>
     *   toNamespace(namespace, "TypeName"); # "&lt;namespace&gt;/TypeName"
     *   toNamespace(null, "TypeName"); # "TypeName"
     * </pre>
     *
     * @param namespace the optional namespace of {@code typeName}.
     * @param typeName the name of the type
     * @return a string representing the {@code typeName}. If {@code namespace} is not null or empty, then the
     * {@code namespace} will be prepended to {@code typeName}. Otherwise, just the {@code typeName} is returned.
     *
     * @throws IllegalArgumentException if {@code typeName} is null or empty
     */
    public static String toNamespace(Namespace namespace, String typeName) {
        if (Strings.isNullOrEmpty(typeName)) {
            throw new IllegalArgumentException("typeName is null or empty");
        }
        // Uses namespace.toString() for the prefix and joins with '/'.
        return Namespace.isEmptyOrNull(namespace) ? typeName :
                String.format(NAMESPACE_SLASH_NAME, namespace.toString(), typeName);
    }

    /**
     * Same as {@link #toNamespace(Namespace, String)}, in lower case.
     */
    public static String toNamespaceLower(Namespace namespace, String typeName) {
        return toNamespace(namespace, typeName).toLowerCase();
    }

    /**
     * Converts a namespace and type name to a namespace name.
     * <p>For example:
     * <pre>
     *   toNamespace("MyNamespace", "TypeName"); # "MyNamespace/TypeName"
     * </pre>
     *
     * @param namespace the namespace of {@code typeName}.
     * @param typeName the name of the type
     * @return the {@code namespace} and {@code typeName} joined with '/'.
     *
     * @throws IllegalArgumentException if {@code namespace} is null or empty
     * @throws IllegalArgumentException if {@code typeName} is null or empty
     */
    public static String toNamespace(String namespace, String typeName) {
        if (Strings.isNullOrEmpty(namespace)) {
            throw new IllegalArgumentException("namespace is null or empty");
        }
        if (Strings.isNullOrEmpty(typeName)) {
            throw new IllegalArgumentException("typeName is null or empty");
        }
        return String.format(NAMESPACE_SLASH_NAME, namespace, typeName);
    }

    /**
     * Converts a namespace and type name to a lower case namespace name.
     * <p>For example:
     * <pre>
     *   toNamespaceLower("MyNamespace", "TypeName"); # "mynamespace/typename"
     * </pre>
     *
     * @param namespace the namespace of {@code typeName}.
     * @param typeName the name of the type
     * @return the {@code namespace} and {@code typeName} joined with '/', in lower case.
     *
     * @throws IllegalArgumentException if {@code namespace} is null or empty
     * @throws IllegalArgumentException if {@code typeName} is null or empty
     */
    public static String toNamespaceLower(String namespace, String typeName) {
        return toNamespace(namespace, typeName).toLowerCase();
    }

    /**
     * Converts a type to its short apex name.
     * <p>
     *     Short apex name is the type's apex name preceded by its namespace. For example:
     *     {@code Foo.Bar}.
     * </p>
     *
     * @param type The type to get the short apex name for.
     * @return The short apex name.
     */
    public static String toNamespaceLower(TypeInfo type) {
        // A null type raises NullPointerException with this message.
        Preconditions.checkNotNull(type, "no type provided");
        // Joined with '.', e.g. namespace ns and apex name Foo give "ns.Foo"; with no namespace
        // only the apex name is returned.
        return Namespace.isEmptyOrNull(type.getNamespace()) ?
                type.getApexName() :
                String.format(NAMESPACE_DOT_NAME, type.getNamespace().toString(), type.getApexName());
    }

    public static boolean isApexBaseException(String typeName) {
        // Must match the whole string, case-insensitively, so "System.ApexBaseException" qualifies
        // but a name with other text around it does not.
        return APEX_BASE_EXCEPTION.matcher(typeName).matches();
    }

    public static boolean isException(String name) {
        // The whole name must end in "exception" in any case: "MyException" is true and
        // "ExceptionHandler" is false.
        return EXCEPTION.matcher(name).matches();
    }
}
