package apex.jorje.semantic.symbol.type.naming;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translates name strings to {@link TypeName} objects.
 */
public class TypeNameParser {

    /**
     * '$' and '/' count as identifier characters so that names like "ns/Outer$Inner" are read as
     * one identifier.
     */
    private static final CharMatcher IDENTIFIER =
            CharMatcher.DIGIT.or(CharMatcher.is('/'))
              .or(CharMatcher.is('_'))
              .or(CharMatcher.is('.'))
              .or(CharMatcher.is('$'))
              .or(CharMatcher.inRange('a', 'z'))
              .or(CharMatcher.inRange('A', 'Z'));

    /**
     * Input string; the local variable in parse() with the same name is the identifier just read.
     */
    private final String typeName;

    private final String separator;
    private final String left;
    private final String right;
    private final Splitter splitter;
    /**
     * Shared by every recursion level. A nonzero value lets a nested argument stop at a separator
     * or closing marker and return to its caller.
     */
    private int depth;



    // index of the next character to process in typeName
    private int index = 0;

    private TypeNameParser(String typeName, Splitter splitter, String separator, String left, String right) {
        this.typeName = typeName;
        this.splitter = splitter;
        this.depth = 0;
        this.separator = separator;
        this.left = left;
        this.right = right;
    }

    /**********************************************************************************************
     * Public API
     **********************************************************************************************/

    public static TypeName parseByteCodeName(String byteCodeName) {
        // Byte code markers are made of identifier characters ('$' and a letter), which is why
        // identifier() must check for them explicitly.
        return new TypeNameParser(byteCodeName, new ByteCodeNameSplitter(), "$$c", "$$l", "$$r").parse();
    }

    public static TypeName parseApexName(String apexName) {
        return new TypeNameParser(apexName, new ApexNameSplitter(), ",", "<", ">").parse();
    }

    /**********************************************************************************************
     * Parsing
     **********************************************************************************************/

    private String identifier() {
        StringBuilder builder = new StringBuilder();
        // identifiers cannot contain the delimiters for nested markers
        while (index < typeName.length() &&
               IDENTIFIER.matches(typeName.charAt(index)) &&
               !isDelimiter(left) &&
               !isDelimiter(right) &&
               !isDelimiter(separator)) {
            builder.append(typeName.charAt(index));
            index++;
        }

        return builder.toString();
    }

    private boolean isDelimiter(String s) {
        // Fewer characters remain than the delimiter has, so it cannot match.
        if (index + s.length() - 1 >= typeName.length()) {
            return false;
        }

        for (int i = 0; i < s.length(); i++) {
            if (typeName.charAt(index + i) != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: "Box$$lString$$r" yields Box with one argument String. The inner call stops at
     * "$$r" without consuming it, and the outer level consumes it.
     */
    private TypeName parse() {
        ImmutableList.Builder<TypeName> typeArguments = ImmutableList.builder();

        String typeName = identifier();
        // May be null when the identifier is empty or has no word character.
        TypeName.Info info = splitter.split(typeName);

        boolean currentTypeArguments = false;
        while (index < this.typeName.length()) {
            if (isDelimiter(left)) {
                index += left.length();
                currentTypeArguments = true;
                depth++;
                // recursive descent into the type's type arguments.
                typeArguments.add(parse());
            } else if (isDelimiter(right)) {
                // a closing marker either ends this type's own arguments or is left for the enclosing level
                if (currentTypeArguments) {
                    index += right.length();
                } else if (depth > 0) {
                    depth--;
                } else {
                    // if still at the top level, then assume it is malformed input
                    throw new IllegalArgumentException("Invalid type name: " + this.typeName);
                }
                break;
            } else if (isDelimiter(separator)) {
                if (currentTypeArguments) {
                    index += separator.length();
                    // recursive descent to the next type argument.
                    typeArguments.add(parse());
                } else if (depth > 0) {
                    break;
                } else {
                    // type argument delimiter when not parsing type arguments? assume malformed input
                    throw new IllegalArgumentException("Invalid type name: " + this.typeName);
                }
            } else {
                // some unexpected symbol? assume malformed input.
                throw new IllegalArgumentException("Invalid type name: " + this.typeName);
            }
        }
        return new TypeName(info, typeName, typeArguments.build());
    }

    /**
     * Equality and hash code use name and arguments only; info is ignored.
     */
    public static class TypeName {

        /**
         * The optional parts (namespace, enclosing name, class name) of the type's name.
         */
        public final Info info;

        /**
         * The name of the type.
         */
        public final String name;

        /**
         * The optional list of type arguments.
         */
        public final List<TypeName> arguments;

        public TypeName(String name, TypeName... arguments) {
            // Leaves info null; the list is fixed-size and backed by the varargs array.
            this(null, name, Arrays.asList(arguments));
        }

        public TypeName(Info info, String name, List<TypeName> arguments) {
            this.info = info;
            this.name = name;
            this.arguments = arguments;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TypeName typeName = (TypeName) o;
            return Objects.equal(name, typeName.name) && Objects.equal(arguments, typeName.arguments);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(name, arguments);
        }

        @Override
        public String toString() {
            // Always renders with the byte code markers, even for a name parsed with
            // parseApexName.
            return arguments.isEmpty() ? name : String.format("%s$$l%s$$r", name, Joiner.on("$$c").join(arguments));
        }

        public static class Info {

            /**
             * The namespace of the type. Empty if there no namespace for the given type.
             */
            public final String namespace;

            /**
             * The name of the parent/enclosing class if it is an inner class. Note, this does not include
             * the parent's namespace. Null or empty for top level classes.
             */
            public final String enclosingName;

            /**
             * The name of the class without the package name, and the parent name if it is an inner class.
             */
            public final String className;

            public Info(String namespace, String enclosingName, String className) {
                this.namespace = namespace;
                this.enclosingName = enclosingName;
                this.className = className;
            }
        }
    }


    private interface Splitter {

        TypeName.Info split(String value);
    }

    private static class ByteCodeNameSplitter implements Splitter {

        private static final Pattern BYTE_CODE_NAME =
                Pattern.compile("((\\w+)/)?((\\w+)/)?((\\w+)\\$)?(\\w+)");

        @Override
        public TypeName.Info split(String value) {
            Matcher matcher = BYTE_CODE_NAME.matcher(value);
            if (matcher.find()) {
                // Missing groups are null, so the namespace falls back to "".
                String namespace = MoreObjects.firstNonNull(matcher.group(2), "");
                // a second namespace part, if matched, takes precedence over the first
                namespace = MoreObjects.firstNonNull(matcher.group(4), namespace);
                // Enclosing name is null when no '$' part is present.
                return new TypeName.Info(namespace, matcher.group(6), matcher.group(7));
            }
            return null;
        }
    }

    private static class ApexNameSplitter implements Splitter {

        private static final Pattern APEX_NAME =
                Pattern.compile("((\\w+)\\.)?((\\w+)\\.)?(\\w+)");

        @Override
        public TypeName.Info split(String value) {
            Matcher matcher = APEX_NAME.matcher(value);
            if (matcher.find()) {
                // Only the last dotted part is kept; for "ns.Outer.Inner" the class name is
                // "Inner", and namespace and enclosing name are "".
                return new TypeName.Info("", "", matcher.group(5));
            }
            return null;
        }
    }
}
