/*
 * Maps a parser type to its shared singleton parser: ANONYMOUS to AnonymousParser and NAMED to
 * NamedParser.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.semantic.exception.UnexpectedCodePathException;

public class ApexParserFactory {
    public static ApexParser get(ApexParser.Type type) {
        switch (type) {
            case ANONYMOUS:
                return AnonymousParser.INSTANCE;
            case NAMED:
                return NamedParser.INSTANCE;
        }
        // Reached only when the switch does not handle the value; a null type fails earlier, at
        // the switch itself.
        throw new UnexpectedCodePathException();
    }
}
