/*
 * Static helpers that build and test the text forms of type names. A generic name is formed from a
 * base name and its argument names: the Apex form uses angle brackets, and the byte-code form uses
 * $$l, $$c and $$r markers. If any argument is still a placeholder, the base name is left alone.
 * Other helpers form JVM type signatures, strip type arguments, and join namespace and type names
 * with a slash or a dot, often lower-cased. Exception and system names are matched without regard
 * to case.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.ApexNameProvider;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo2;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.util.StringUtil;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Ordering;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class TypeName {
    /**
     * Enclosing and inner names joined with a dollar sign, as in outer$inner.
     */
    private static final String INNER_TYPE = "%s$%s";
    private static final String NAMESPACE_DOT_NAME = "%s.%s";
    private static final String NAMESPACE_SLASH_NAME = "%s/%s";
    /**
     * Each pattern is applied with matches, so it must cover the whole name; SYSTEM accepts only
     * system in any letter case.
     */
    private static final Pattern SYSTEM = Pattern.compile("(?i)system");
    private static final Pattern BASE_EXCEPTION = Pattern.compile("(?i)exception");
    private static final Pattern APEX_BASE_EXCEPTION =
            Pattern.compile("(?i)system.apexbaseexception");
    /**
     * Matches any whole name that ends in exception in any letter case, such as MyException.
     */
    private static final Pattern EXCEPTION = Pattern.compile(".*(?i)exception$");
    /**
     * True when a name still carries the $$ markers that createByteCodeName puts around type
     * arguments.
     */
    private static final Predicate<String> CHECK_PARAMETERIZE =
            new Predicate<String>() {
                @Override
                public boolean apply(String s) {
                    return s.contains("$$");
                }
            };
    /**
     * Byte-code name of a type with its type arguments removed, taken from its raw type.
     */
    private static final Function<TypeInfo, String> TO_UNPARAMETERIZED_BYTE_CODE_NAME =
            new Function<TypeInfo, String>() {
                @Override
                public String apply(TypeInfo type) {
                    return GenericTypeInfoUtil.getRawType(type).getByteCodeName();
                }
            };
    /**
     * A type argument counts as a placeholder when it is an ArgumentTypeInfo rather than a
     * concrete type.
     */
    public static final Predicate<TypeInfo> HAS_PLACEHOLDER =
            new Predicate<TypeInfo>() {
                @Override
                public boolean apply(TypeInfo typeInfo) {
                    return typeInfo instanceof ArgumentTypeInfo;
                }
            };

    // Disable class instantiation
    private TypeName() {}

    /**
     * With no arguments, or any placeholder among them, the plain Apex name is returned. Otherwise
     * a base name Map with arguments String and Integer gives Map<String, Integer>.
     */
    public static String createApexName(ApexNameProvider type, List<TypeInfo> argumentTypes) {
        return argumentTypes.isEmpty()
                ? type.getApexName()
                : hasPlaceholders(argumentTypes)
                        ? type.getApexName()
                        : createName(
                                type, argumentTypes, TypeInfo.TO_APEX_NAME, "%s<%s>", ", ");
    }

    /**
     * With placeholders the type's own byte-code name is kept. With concrete arguments, a base
     * name B and arguments X and Y give B$$lX$$cY$$r.
     */
    public static String createByteCodeName(ApexNameProvider type, List<TypeInfo> argumentTypes) {
        return argumentTypes.isEmpty()
                ? type.getApexName()
                : hasPlaceholders(argumentTypes)
                        ? type.getByteCodeName()
                        : createName(
                                type,
                                argumentTypes,
                                TypeInfo.TO_BYTE_CODE_NAME,
                                "%s$$l%s$$r",
                                "$$c");
    }

    /**
     * True if at least one argument is a placeholder.
     */
    public static boolean hasPlaceholders(List<TypeInfo> argumentTypes) {
        return !Collections2.filter(argumentTypes, HAS_PLACEHOLDER).isEmpty();
    }

    /**
     * Applies one naming function to the base type and to each argument, then fills the format
     * with the base name and the joined arguments.
     */
    private static String createName(
            ApexNameProvider type,
            List<TypeInfo> argumentTypes,
            Function<ApexNameProvider, String> function,
            String format,
            String delimit) {
        return String.format(
                format,
                function.apply(type),
                Joiner.on(delimit).join(Collections2.transform(argumentTypes, function)));
    }

    /**
     * Given separator "." and names a, an empty string and b, the result is a.b and not a..b.
     */
    public static String createName(String separator, String... names) {
        // Remove empty strings and join
        return Joiner.on(separator).join(Collections2.filter(Arrays.asList(names), StringUtil.NOT_EMPTY));
    }

    /**
     * Wraps a byte-code name as a JVM object type descriptor, so foo/Bar becomes Lfoo/Bar;.
     */
    public static String createTypeSignature(String byteCodeName) {
        assert !Strings.isNullOrEmpty(byteCodeName) : "bad byte code name";
        // Primitive type void is a special case that does not follow normal conventions
        return byteCodeName.equals("V")
                ? "V"
                : String.format("L%s;", byteCodeName);
    }

    /**
     * Cuts the Apex name at the first angle bracket, so List<String> gives List; a name without
     * one is returned whole.
     */
    public static String unparameterizedApexName(GenericTypeInfo2 type) {
        // possible improvement: have this and the byteCodeName based on argument types, like
        // createApexName and createByteCodeName
        // the base type name could just be an ApexNameProvider
        int index = type.getApexName().indexOf('<');
        return index >= 0 ? type.getApexName().substring(0, index) : type.getApexName();
    }

    /**
     * A null type gives an empty name; the assertion checks that no type-argument markers remain.
     */
    public static String unparameterizedByteCodeName(TypeInfo type) {
        String name = type != null ? TO_UNPARAMETERIZED_BYTE_CODE_NAME.apply(type) : "";
        assert !name.contains("$$");
        return name;
    }

    static String[] unparameterizedByteCodeNames(TypeInfo... types) {
        return unparameterizedByteCodeNames(Arrays.asList(types));
    }

    /**
     * Names are sorted in natural string order, so the result does not depend on the input order;
     * duplicates are kept.
     */
    public static String[] unparameterizedByteCodeNames(Collection<TypeInfo> types) {
        List<String> names =
                Ordering.natural()
                        .sortedCopy(Collections2.transform(types, TO_UNPARAMETERIZED_BYTE_CODE_NAME));
        assert Collections2.filter(names, CHECK_PARAMETERIZE).isEmpty();
        return names.toArray(new String[names.size()]);
    }

    /**
     * Both parts must be non-empty; the joined name is lower-cased, so Outer and Inner give
     * outer$inner.
     */
    public static String toInnerTypeLower(String enclosingTypeName, String innerTypeName) {
        if (Strings.isNullOrEmpty(enclosingTypeName)) {
            throw new IllegalArgumentException("enclosingTypeName is null or empty");
        }
        if (Strings.isNullOrEmpty(innerTypeName)) {
            throw new IllegalArgumentException("innerTypeName is null or empty");
        }
        return String.format(INNER_TYPE, enclosingTypeName, innerTypeName).toLowerCase();
    }

    /**
     * Without a namespace the type name is returned unchanged; with one, namespace ns and type Foo
     * give ns/Foo.
     */
    public static String toNamespace(Namespace namespace, String typeName) {
        if (Strings.isNullOrEmpty(typeName)) {
            throw new IllegalArgumentException("typeName is null or empty");
        }
        return Namespace.isEmptyOrNull(namespace)
                ? typeName
                : String.format(NAMESPACE_SLASH_NAME, namespace.toString(), typeName);
    }

    public static String toNamespaceLower(Namespace namespace, String typeName) {
        return toNamespace(namespace, typeName).toLowerCase();
    }

    /**
     * Unlike the Namespace overload, an empty or null namespace string is rejected instead of
     * being skipped.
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

    public static String toNamespaceLower(String namespace, String typeName) {
        return toNamespace(namespace, typeName).toLowerCase();
    }

    /**
     * Joins namespace and Apex name with a dot, as in ns.Foo, or returns the Apex name alone when
     * the type has no namespace.
     */
    public static String toNamespaceLower(TypeInfo type) {
        if (type == null) {
            throw new IllegalArgumentException("no type provided");
        }
        return Namespace.isEmptyOrNull(type.getNamespace())
                ? type.getApexName()
                : String.format(NAMESPACE_DOT_NAME,
                        type.getNamespace().toString(),
                        type.getApexName());
    }

    public static boolean isBaseException(String name) {
        return BASE_EXCEPTION.matcher(name).matches();
    }

    public static boolean isApexBaseException(String typeName) {
        return APEX_BASE_EXCEPTION.matcher(typeName).matches();
    }

    public static boolean isException(String name) {
        return EXCEPTION.matcher(name).matches();
    }

    public static boolean isSystem(String name) {
        return SYSTEM.matcher(name).matches();
    }
}
