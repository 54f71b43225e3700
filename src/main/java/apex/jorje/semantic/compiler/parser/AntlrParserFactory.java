/*
 * Builds a ready-to-use Apex parser for a source string by chaining a case-insensitive character
 * stream, the Apex lexer and a buffered token stream. Each call creates new objects, so no parser
 * state is shared between calls.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.parser.impl.ApexLexerImpl;
import apex.jorje.parser.impl.ApexParserImpl;
import apex.jorje.parser.impl.CaseInsensitiveReaderStream;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.TokenStream;

public class AntlrParserFactory {
    public static ApexParserImpl create(String body) {
        CharStream charStream = CaseInsensitiveReaderStream.create(body);
        ApexLexerImpl lexer = new ApexLexerImpl(charStream);
        TokenStream tokens = new CommonTokenStream(lexer);

        return new ApexParserImpl(tokens);
    }
}
