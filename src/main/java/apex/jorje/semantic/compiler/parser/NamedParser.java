/*
 * Parses a source body as a full compilation unit for user-defined types. It follows the same
 * steps as AnonymousParser but runs the compilationUnit grammar rule, and returns the parser with
 * its resulting unit in a ParserOutput.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParserImpl;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnexpectedCodePathException;

import org.antlr.runtime.RecognitionException;

/**
 * Parser implementation that expects a full compilation unit
 * For use when creating any user custom types
 */
public class NamedParser implements ApexParser {
    public static final NamedParser INSTANCE = new NamedParser();

    private NamedParser() {}

    @Override
    public ParserOutput parse(SourceFile input) {
        try {
            ApexParserImpl parser = AntlrParserFactory.create(input.getBody());
            parser.setVersion(input.getVersion());
            CompilationUnit unit = parser.compilationUnit();
            return new ParserOutput(parser, unit);
        } catch (RecognitionException e) {
            // Recognition failures surface as an unchecked UnexpectedCodePathException with its
            // default message, not the parser's error.
            throw new UnexpectedCodePathException();
        }
    }
}
