/*
 * Holds the result of either parser in two final fields, keeping the ApexParserImpl alongside the
 * CompilationUnit it produced so callers can still reach the parser after parsing.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParserImpl;

public class ParserOutput {
    public final ApexParserImpl parser;
    public final CompilationUnit unit;

    public ParserOutput(ApexParserImpl parser, CompilationUnit unit) {
        this.parser = parser;
        this.unit = unit;
    }
}
