/*
 * Turns a literal node back into source text by matching on its kind: strings are re-quoted with
 * escapes, long and double values get an L or d suffix, decimals print in plain notation, and null
 * and the two booleans print as keywords.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Literal;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class LiteralPrinter implements Printer<Literal> {
    @Override
    public String print(Literal x, PrintContext ctx) {
        return x.match(new Literal.MatchBlock<String>() {
            @Override
            public String _case(Literal.StringLiteral x) {
                // The stored text is unescaped, so quote puts the single quotes and backslash
                // escapes back around it.
                return quote(x.literal);
            }

            @Override
            public String _case(Literal.IntegerLiteral x) {
                return x.literal.toString();
            }

            @Override
            public String _case(Literal.LongLiteral x) {
                // 1 prints as 1L, the form the parser reads as a LongLiteral, as the map value 1L
                // in the parser test shows.
                return x.literal + "L";
            }

            @Override
            public String _case(Literal.DoubleLiteral x) {
                // 2.5 prints as 2.5d; without the suffix the parser reads the text as a decimal,
                // as the unsuffixed 1.5 in the parser test shows.
                return x.literal + "d";
            }

            @Override
            public String _case(Literal.DecimalLiteral x) {
                // toPlainString avoids exponent notation, so a BigDecimal of 1E+3 prints as 1000.
                return x.literal.toPlainString();
            }

            @Override
            public String _case(Literal.NullLiteral x) {
                return "null";
            }

            @Override
            public String _case(Literal.TrueLiteral x) {
                return "true";
            }

            @Override
            public String _case(Literal.FalseLiteral x) {
                return "false";
            }
        });
    }

    /**
     * Wraps value in single quotes and escapes quote, backslash, newline, carriage return and tab.
     * Every other character passes through as is, so n's becomes 'n\'s' and an empty string
     * becomes ''.
     */
    private static String quote(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\'':
                    sb.append("\\'");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.append('\'').toString();
    }
}
