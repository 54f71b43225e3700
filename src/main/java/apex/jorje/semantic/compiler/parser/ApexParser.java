package apex.jorje.semantic.compiler.parser;

import apex.jorje.semantic.compiler.SourceFile;

/**
 * Used within the compiler for parsing user types or anonymous blocks
 */
public interface ApexParser {
    ParserOutput parse(SourceFile input);

    /**
     * The factory maps ANONYMOUS to AnonymousParser and NAMED to NamedParser.
     */
    enum Type {
        ANONYMOUS, NAMED
    }
}
