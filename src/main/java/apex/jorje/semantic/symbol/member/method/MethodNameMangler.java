package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * Byte code names of methods. In a generic type a type parameter erases to Object, so bar(T) and
 * bar(Object) would get the same byte code signature; methods whose parameter types hold a type
 * parameter therefore get a suffix made from their Apex parameter types. Overrides have equal
 * parameter types and so get the same name. Methods of a user generic interface are named after
 * the interface instead, so that the bridges of its implementations, one per parameterization,
 * carry the same name. All other methods keep their name, so they still implement the built-in
 * interfaces by name.
 */
public class MethodNameMangler {
    /**
     * "$" joins the name and its hash suffix, e.g. "bar$ff".
     */
    private static final String SEPARATOR = "$";

    private static final TypeInfoVisitor<Boolean> HAS_PLACEHOLDER = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            // A type without type arguments holds no type parameter.
            return false;
        }

        @Override
        public Boolean visit(ArgumentTypeInfo type) {
            // The type parameter itself, e.g. T.
            return true;
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // Nested arguments count too, so List<Map<String, T>> has a type parameter.
            for (TypeInfo argument : type.getTypeArguments()) {
                if (argument.accept(this)) {
                    return true;
                }
            }
            return false;
        }
    };

    private MethodNameMangler() {
    }

    /**
     * Built-in methods keep the runtime's names, bridges already carry a mangled name, and
     * constructors and static initializers cannot be renamed.
     */
    public static String getMangledName(MethodInfo method, String name) {
        // Checked first: a bridge inside a generic interface keeps its given name and is not
        // renamed again.
        if (method.getGenerated() == Generated.BUILT_IN
                || method.getGenerated() == Generated.BRIDGE
                || name.equals("<init>")
                || name.equals("<clinit>")) {
            return name;
        } else if (GenericTypeInfoUtil.isUserGenericInterface(method.getDefiningType())) {
            return getGenericInterfaceMangled(method.getDefiningType(), name);
        } else if (hasPlaceholderParameter(method)) {
            // The suffix comes from the Apex parameter types, so bar(T) and bar(Object) keep
            // different byte code names.
            return name + SEPARATOR + hash(method.getSignature().getSignatureParameters());
        }
        return name;
    }

    /**
     * The same for every parameterization of the interface, e.g. Foo<String> and Foo<T>.
     */
    public static String getGenericInterfaceMangled(TypeInfo interfaceType, String methodName) {
        // The root type drops the arguments, so every parameterization hashes the same name.
        return methodName + SEPARATOR + hash(GenericTypeInfoUtil.getRootType(interfaceType).getApexName());
    }

    private static boolean hasPlaceholderParameter(MethodInfo method) {
        for (TypeInfo type : method.getParameterTypes()) {
            if (type.accept(HAS_PLACEHOLDER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Apex names ignore case, so the hash does too.
     */
    private static String hash(String value) {
        // toHexString reads the hash as unsigned, so the suffix is 1 to 8 lower-case hex digits,
        // e.g. 255 gives "ff" and -1 gives "ffffffff".
        return Integer.toHexString(value.toLowerCase().hashCode());
    }
}
