/*
 * String helpers for type names: Apex and byte-code names of parameterized types, JVM type
 * signatures, unparameterized byte-code names, inner-type and namespaced names, and
 * case-insensitive tests of exception and system names. All methods are static and work only on
 * the names or TypeInfo values passed in. The compiled patterns and functions are shared
 * constants.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.compiler.Namespace;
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
     * Inner types are joined with a dollar sign, and toInnerType lowercases the result.
     */
    private static final String INNER_TYPE = "%s$%s";

    private static final String NAMESPACE_DOT_NAME = "%s.%s";
    private static final String NAMESPACE_SLASH_NAME = "%s/%s";

    /**
     * These patterns are applied with matches(), so they must cover the whole string, in any case.
     */
    private static final Pattern SYSTEM = Pattern.compile("(?i)system");
    private static final Pattern BASE_EXCEPTION = Pattern.compile("(?i)exception");
    private static final Pattern APEX_BASE_EXCEPTION = Pattern.compile("(?i)system.apexbaseexception");

    // matches anything ending 'Exception'
    private static final Pattern EXCEPTION = Pattern.compile(".*(?i)exception$");

    private TypeName() {}

    /**
     * With no arguments the plain Apex name is returned; otherwise the argument names are
     * comma-joined inside angle brackets, so a type A with arguments B and C gives A<B,C>.
     */
    public static String createApexName(TypeInfo type, List<TypeInfo> argumentTypes) {
        if (argumentTypes.isEmpty()) {
            return type.getApexName();
        }
        final String format = "%s<%s>";
        final String delimit = ",";
        return createName(type, argumentTypes, TypeInfo.TO_APEX_NAME, format, delimit);
    }

    /**
     * Uses $$l, $$c and $$r in place of <, comma and >, so a type A with arguments B and C gives
     * A$$lB$$cC$$r; with no arguments the Apex name is returned.
     */
    public static String createByteCodeName(TypeInfo type, List<TypeInfo> argumentTypes) {
        if (argumentTypes.isEmpty()) {
            return type.getApexName();
        }
        final String format = "%s$$l%s$$r";
        final String delimit = "$$c";
        return createName(type, argumentTypes, TypeInfo.TO_BYTE_CODE_NAME, format, delimit);
    }

    private static String createName(TypeInfo type,
                                     List<TypeInfo> argumentTypes,
                                     Function<TypeInfo, String> function,
                                     String format,
                                     String delimit) {
        final String typeName = function.apply(type);
        final String typeArguments = Joiner
                .on(delimit)
                .join(Collections2.transform(argumentTypes, function));
        return String.format(format, typeName, typeArguments);
    }

    /**
     * Joins only the names that pass StringUtil.NOT_EMPTY, so skipped parts leave no doubled
     * separator.
     */
    public static String createName(String separator, String ... names) {
        return Joiner.on(separator).join(Collections2.filter(Arrays.asList(names), StringUtil.NOT_EMPTY));
    }

    /**
     * Follows the JVM descriptor form: V, the void descriptor, stays as is, and any other name
     * becomes L<name>; as in Lfoo/Bar;.
     */
    public static String createTypeSignature(String byteCodeName) {
        assert !Strings.isNullOrEmpty(byteCodeName) : "bad byte code name";
        return byteCodeName.equals("V") ? "V" : "L" + byteCodeName + ";";
    }

    private static final Function<TypeInfo, String> TO_UNPARAMETERIZED_BYTE_CODE_NAME =
            new Function<TypeInfo, String>() {
        @Override
        public String apply(TypeInfo typeInfo) {
            // Generic types are reduced to their underlying type, so the name carries no argument
            // markers.
            typeInfo = typeInfo instanceof GenericTypeInfo ? ((GenericTypeInfo) typeInfo).getType() : typeInfo;
            return typeInfo.getByteCodeName();
        }
    };

    public static String unparameterizedByteCodeName(TypeInfo type) {
        // A null type yields an empty name; the assertion checks that no $$ marker from
        // createByteCodeName survives.
        String name = type != null ? TO_UNPARAMETERIZED_BYTE_CODE_NAME.apply(type) : "";
        assert !name.contains("$$");
        return name;
    }

    static String[] unparameterizedByteCodeNames(TypeInfo ... types) {
        return unparameterizedByteCodeNames(Arrays.asList(types));
    }

    public static String[] unparameterizedByteCodeNames(Collection<TypeInfo> types) {
        // Names are sorted, so the result does not depend on the order of the input collection.
        List<String> names = Ordering.natural().sortedCopy(Collections2.transform(types, TO_UNPARAMETERIZED_BYTE_CODE_NAME));
        assert Collections2.filter(names, CHECK_PARAMETERIZE).isEmpty();
        return names.toArray(new String[names.size()]);
    }

    private static final Predicate<String> CHECK_PARAMETERIZE = new Predicate<String>() {
        @Override
        public boolean apply(String s) {
            return s.contains("$$");
        }
    };

    /**
     * Both parts are required; Outer and Inner give outer$inner.
     */
    public static String toInnerType(String enclosingTypeName, String innerTypeName) {
        if (Strings.isNullOrEmpty(enclosingTypeName)) {
            throw new IllegalArgumentException("enclosingTypeName is null or empty");
        }
        if (Strings.isNullOrEmpty(innerTypeName)) {
            throw new IllegalArgumentException("innerTypeName is null or empty");
        }
        return String.format(INNER_TYPE, enclosingTypeName, innerTypeName).toLowerCase();
    }

    /**
     * Without a namespace, typeName is returned unchanged, including its case; otherwise
     * ns/typeName is lowercased, so Ns and Foo give ns/foo.
     */
    public static String toNamespace(Namespace ns, String typeName) {
        if (Strings.isNullOrEmpty(typeName)) {
            throw new IllegalArgumentException("typeName is null or empty");
        }
        if (Namespace.isEmptyOrNull(ns)) {
            return typeName;
        }
        return String.format(NAMESPACE_SLASH_NAME, ns.toString(), typeName).toLowerCase();
    }

    public static String toNamespace(String namespace, String typeName) {
        if (Strings.isNullOrEmpty(namespace)) {
            throw new IllegalArgumentException("namespace is null or empty");
        }
        if (Strings.isNullOrEmpty(typeName)) {
            throw new IllegalArgumentException("typeName is null or empty");
        }
        return String.format(NAMESPACE_SLASH_NAME, namespace, typeName).toLowerCase();
    }

    /**
     * Uses a dot and keeps the original case, as in Ns.Foo, unlike the slash forms above; with no
     * namespace it falls back to the bare Apex name.
     */
    public static String toNamespace(TypeInfo ti) {
        if (ti == null) {
            throw new IllegalArgumentException("no type provided");
        }
        if (Namespace.isEmptyOrNull(ti.getNamespace())) {
            return ti.getApexName();
        }
        return String.format(NAMESPACE_DOT_NAME, ti.getNamespace().toString(), ti.getApexName());
    }

    public static boolean isBaseException(String name) {
        return BASE_EXCEPTION.matcher(name).matches();
    }

    public static boolean isApexBaseException(String typeName) {
        return APEX_BASE_EXCEPTION.matcher(typeName).matches();
    }

    /**
     * Matches any name ending in exception, in any case, such as MyException or Exception itself.
     */
    public static boolean isException(String n) {
        return EXCEPTION.matcher(n).matches();
    }

    public static boolean isSystem(String name) {
        return SYSTEM.matcher(name).matches();
    }
}
