/*
 * Parses a generic type name into a tree of a type name and its type arguments. It accepts either
 * the byte code spelling, with $$l, $$r and $$c as open, close and separator, or the Apex
 * spelling, with <, > and ,. Each parser instance is single use, because index and depth are
 * shared by the recursive byteCodeName calls and each call resumes where the inner one stopped.
 * ByteCodeName holds the result and compares structurally.
 */
package apex.jorje.semantic.symbol.resolver;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

public class ByteCodeNameParser {
    private static final CharMatcher IDENTIFIER = CharMatcher.DIGIT.or(CharMatcher.is('/')).or(CharMatcher.is('_'))
            .or(CharMatcher.is('.')).or(CharMatcher.is('$'))
            .or(CharMatcher.inRange('a', 'z')).or(CharMatcher.inRange('A', 'Z'))
            .or(CharMatcher.inRange('\u0080', '\uFFFE')); //valid unicode
    private final String byteCodeName;
    private final String separator;
    private final String left;
    private final String right;
    /**
     * Counts the argument lists opened but not yet closed by a nested call. A close that would
     * drop it below zero has no matching open.
     */
    private int depth;

    private ByteCodeNameParser(String byteCodeName, String separator, String left, String right) {
        this.byteCodeName = byteCodeName;
        this.depth = 0;
        this.separator = separator;
        this.left = left;
        this.right = right;
    }

    private int index = 0;

    public static ByteCodeName parseByteCodeName(String byteCodeName) {
        return new ByteCodeNameParser(byteCodeName, "$$c", "$$l", "$$r").byteCodeName();
    }

    public static ByteCodeName parseApexName(String apexName) {
        return new ByteCodeNameParser(apexName, ",", "<", ">").byteCodeName();
    }

    private String identifier() {
        final StringBuilder builder = new StringBuilder();

        // The delimiter checks are needed because '$' is an identifier character. For
        // "List$$lString$$r" they stop the read at "List" instead of swallowing the whole string.
        while (index < byteCodeName.length() && IDENTIFIER.matches(byteCodeName.charAt(index)) && !isDelimiter(left) && !isDelimiter(right) && !isDelimiter(separator)) {
            builder.append(byteCodeName.charAt(index));
            index += 1;
        }

        return builder.toString();
    }

    private boolean isDelimiter(String delimiter) {
        // A delimiter that would run past the end of the input cannot match.
        if (index + delimiter.length() - 1 >= byteCodeName.length()) return false;
        for (int i = 0; i < delimiter.length(); i++) {
            if (byteCodeName.charAt(index + i) != delimiter.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private ByteCodeName byteCodeName() {
        final ImmutableList.Builder<ByteCodeName> typeArguments = ImmutableList.builder();

        final String typeName = identifier();

        // whether currently parsing type arguments of the type name being parsed
        boolean currentTypeArguments = false;

        while (index < byteCodeName.length()) {
            if (isDelimiter(left)) {
                index += left.length();
                currentTypeArguments = true;
                depth += 1;
                // The inner call parses one argument and returns at the following separator or
                // close without consuming it, leaving that delimiter for this loop.
                typeArguments.add(byteCodeName());
            } else if (isDelimiter(right)) {
                // eat the '>' but only if this is not the closing of a nested type
                // and give this info to the caller of the byteCodeName()
                if (currentTypeArguments) {
                    //final '>' for this type name
                    index += right.length();
                } else {
                    //we are in a nested type context: the 'right' belongs to one of the parents!
                    depth -= 1;
                    // For "A>" at top level, depth goes to -1 here and the name is rejected.
                    if (depth < 0) {
                        throw new IllegalArgumentException("Invalid byte code name: " + byteCodeName);
                    }
                }
                break;
            } else if (isDelimiter(separator)) {
                if (currentTypeArguments) {
                    //next type argument
                    index += separator.length();
                    typeArguments.add(byteCodeName());
                } else {
                    // A separator seen by an inner call is left for the parent that owns the
                    // argument list. At depth zero no parent exists, so it is an error.
                    if (depth > 0) {
                        //we are in the type argument context of a nested type
                        //the nested end of type arguments is one of the parents
                        break;
                    } else {
                        throw new IllegalArgumentException("Invalid byte code name: " + byteCodeName);
                    }
                }
            } else {
                // Any other character that stopped identifier, such as a space, is an error.
                throw new IllegalArgumentException("Invalid byte code name: " + byteCodeName);
            }
        }

        // Trace for "Map<String,Integer>": Map is read and < opens depth 1. The inner call returns
        // String at the comma, and this call consumes the comma. The next inner call returns
        // Integer at > and lowers depth to 0. This call then consumes > and returns Map with two
        // arguments.
        return new ByteCodeName(typeName, typeArguments.build());
    }

    public static class ByteCodeName {
        public final String typeName;
        public final List<ByteCodeName> typeArguments;

        public ByteCodeName(String typeName, ByteCodeName... typeArguments) {
            this(typeName, Arrays.asList(typeArguments));
        }

        public ByteCodeName(String typeName, List<ByteCodeName> typeArguments) {
            this.typeName = typeName;
            this.typeArguments = typeArguments;
        }

        @Override
        public int hashCode() {
            int result = typeName.hashCode();
            result = 31 * result + typeArguments.hashCode();
            return result;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final ByteCodeName that = (ByteCodeName) o;

            if (!typeArguments.equals(that.typeArguments)) return false;
            if (!typeName.equals(that.typeName)) return false;

            return true;
        }

        @Override
        public String toString() {
            // Always renders the byte code delimiters, whichever factory built the name, so a name
            // parsed from Apex form prints as Map$$lString$$cInteger$$r.
            return typeArguments.size() == 0
                    ? typeName
                    : String.format("%s$$l%s$$r", typeName, Joiner.on("$$c").join(typeArguments));
        }
    }
}
