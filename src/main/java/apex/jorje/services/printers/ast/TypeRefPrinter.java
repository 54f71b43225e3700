/*
 * Rebuilds type text recursively. A class type prints its dotted name and then its bracketed type
 * arguments, each printed by this same method, so nesting of any depth works. An array type prints
 * its element type followed by [].
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.List;

/**
 * Prints a type as written, e.g. List<Map<Id, Account>> or Foo.Bar[].
 */
public class TypeRefPrinter implements Printer<TypeRef> {
    @Override
    public String print(TypeRef x, final PrintContext ctx) {
        return x.match(new TypeRef.MatchBlock<String>() {
            @Override
            public String _case(TypeRef.ClassTypeRef x) {
                StringBuilder sb = new StringBuilder();
                // Only the presence of javaRef matters here: its content is never printed, only
                // the java: prefix.
                if (x.javaRef instanceof Optional.Some) {
                    sb.append("java:");
                }
                sb.append(dotted(x.className));
                if (x.typeArguments instanceof Optional.Some) {
                    sb.append('<');
                    // The separator starts empty and becomes a comma after the first argument, so
                    // Map<String, Integer> gets a comma only between arguments.
                    String separator = "";
                    for (TypeRef argument : ((Optional.Some<List<TypeRef>>) x.typeArguments).value) {
                        sb.append(separator).append(print(argument, ctx));
                        separator = ", ";
                    }
                    sb.append('>');
                }
                return sb.toString();
            }

            @Override
            public String _case(TypeRef.ArrayTypeRef x) {
                return print(x.heldType, ctx) + "[]";
            }
        });
    }

    /**
     * Joins identifier values with dots and uses the builder's length to skip a leading dot: [Foo,
     * Bar] gives Foo.Bar, and an empty list gives an empty string.
     */
    static String dotted(List<Identifier> names) {
        StringBuilder sb = new StringBuilder();
        for (Identifier name : names) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(name.value);
        }
        return sb.toString();
    }
}
