package apex.jorje.parser.impl;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;

/**
 * A char stream whose lookahead is lower-cased, so the lexer's lower-case keyword rules match in
 * any case while token text, taken from the unchanged data, keeps the source's case.
 */
public class CaseInsensitiveReaderStream extends ANTLRStringStream {
    private CaseInsensitiveReaderStream(String input) {
        super(input);
    }

    /**
     * The whole body is read at once. Token text is still taken from it unchanged.
     */
    public static CharStream create(String body) {
        return new CaseInsensitiveReaderStream(body);
    }

    @Override
    public int LA(int i) {
        int c = super.LA(i);
        // EOF passes through unchanged so that the lexer still sees the end of input.
        if (c == CharStream.EOF) {
            return c;
        }
        return Character.toLowerCase(c);
    }
}
