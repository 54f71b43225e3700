lexer grammar ApexLexerImpl;

tokens {
    SOQL;
    SOSL;
    INTEGER_LITERAL;
    LONG_LITERAL;
    DOUBLE_LITERAL;
    DECIMAL_LITERAL;
}

@header {
package apex.jorje.parser.impl;

import apex.jorje.data.Loc;
import apex.jorje.services.exception.ParseException;

import java.util.ArrayList;
import java.util.List;
}

@members {
    private final List<ParseException> errors = new ArrayList<ParseException>();

    public List<ParseException> getParseErrors() {
        return errors;
    }

    /**
     * Errors are collected instead of printed; the lexer then skips the bad character and goes on.
     */
    @Override
    public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
        String message;
        if (e.c == CharStream.EOF) {
            message = "Unexpected end of input.";
        } else {
            message = "Invalid character '" + (char) e.c + "'.";
        }
        addError(e.line, e.charPositionInLine, e.index, message);
    }

    private void addError(int line, int charPositionInLine, int index, String message) {
        errors.add(new ParseException(Loc._RealLoc(line, charPositionInLine + 1, index, index + 1), message));
    }

    /**
     * True when '[' (already matched) starts a SOQL or SOSL query: the next word is SELECT, or FIND
     * followed by a search term.
     */
    private int queryAhead() {
        int i = 1;
        while (Character.isWhitespace(input.LA(i))) {
            i++;
        }
        if (word(i, "select") && Character.isWhitespace(input.LA(i + 6))) {
            return SOQL;
        }
        if (word(i, "find")) {
            int j = i + 4;
            while (Character.isWhitespace(input.LA(j))) {
                j++;
            }
            int c = input.LA(j);
            if (c == '\'' || c == '{' || (c == ':' && j > i + 4)) {
                return SOSL;
            }
        }
        return 0;
    }

    private boolean word(int i, String word) {
        for (int k = 0; k < word.length(); k++) {
            if (input.LA(i + k) != word.charAt(k)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Consumes the query up to its closing ']', skipping quoted text and nested brackets.
     */
    private void consumeQuery() {
        int depth = 1;
        while (true) {
            int c = input.LA(1);
            if (c == CharStream.EOF) {
                addError(state.tokenStartLine, state.tokenStartCharPositionInLine, state.tokenStartCharIndex,
                    "Missing ']' at end of query.");
                return;
            }
            input.consume();
            if (c == '\'') {
                while (input.LA(1) != CharStream.EOF && input.LA(1) != '\'') {
                    if (input.LA(1) == '\\') {
                        input.consume();
                    }
                    if (input.LA(1) != CharStream.EOF) {
                        input.consume();
                    }
                }
                if (input.LA(1) == '\'') {
                    input.consume();
                }
            } else if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
                if (depth == 0) {
                    return;
                }
            }
        }
    }
}

ABSTRACT : 'abstract' ;
BREAK : 'break' ;
CATCH : 'catch' ;
CLASS : 'class' ;
CONTINUE : 'continue' ;
DELETE : 'delete' ;
DO : 'do' ;
ELSE : 'else' ;
ENUM : 'enum' ;
EXTENDS : 'extends' ;
FALSE : 'false' ;
FINAL : 'final' ;
FINALLY : 'finally' ;
FOR : 'for' ;
GLOBAL : 'global' ;
IF : 'if' ;
IMPLEMENTS : 'implements' ;
INSERT : 'insert' ;
INSTANCEOF : 'instanceof' ;
INTERFACE : 'interface' ;
MERGE : 'merge' ;
NEW : 'new' ;
NULL : 'null' ;
OVERRIDE : 'override' ;
PRIVATE : 'private' ;
PROTECTED : 'protected' ;
PUBLIC : 'public' ;
RETURN : 'return' ;
STATIC : 'static' ;
SUPER : 'super' ;
TESTMETHOD : 'testmethod' ;
THIS : 'this' ;
THROW : 'throw' ;
TRANSIENT : 'transient' ;
TRIGGER : 'trigger' ;
TRUE : 'true' ;
TRY : 'try' ;
UNDELETE : 'undelete' ;
UPDATE : 'update' ;
UPSERT : 'upsert' ;
VIRTUAL : 'virtual' ;
WEBSERVICE : 'webservice' ;
WHILE : 'while' ;

LPAREN : '(' ;
RPAREN : ')' ;
LBRACE : '{' ;
RBRACE : '}' ;
LBRACK : '[' { int type = queryAhead(); if (type != 0) { consumeQuery(); $type = type; } } ;
RBRACK : ']' ;
SEMI : ';' ;
COMMA : ',' ;
DOT : '.' ;
AT : '@' ;
ASSIGN : '=' ;
MAPSTO : '=>' ;
GT : '>' ;
LT : '<' ;
BANG : '!' ;
TILDE : '~' ;
QUESTION : '?' ;
COLON : ':' ;
EQUAL : '==' ;
TRIPLE_EQUAL : '===' ;
NOTEQUAL : '!=' ;
NOT_TRIPLE_EQUAL : '!==' ;
LESS_GREATER : '<>' ;
LE : '<=' ;
GE : '>=' ;
AND : '&&' ;
OR : '||' ;
INC : '++' ;
DEC : '--' ;
PLUS : '+' ;
MINUS : '-' ;
STAR : '*' ;
SLASH : '/' ;
BITAND : '&' ;
BITOR : '|' ;
CARET : '^' ;
LSHIFT : '<<' ;
PLUS_ASSIGN : '+=' ;
MINUS_ASSIGN : '-=' ;
STAR_ASSIGN : '*=' ;
SLASH_ASSIGN : '/=' ;
AND_ASSIGN : '&=' ;
OR_ASSIGN : '|=' ;
XOR_ASSIGN : '^=' ;
LSHIFT_ASSIGN : '<<=' ;

IDENTIFIER : ('a'..'z' | '_') ('a'..'z' | '0'..'9' | '_')* ;

NUMBER
    : DIGITS
      ( 'l' { $type = LONG_LITERAL; }
      | 'd' { $type = DOUBLE_LITERAL; }
      | { input.LA(2) >= '0' && input.LA(2) <= '9' }?=> '.' DIGITS
        ( 'd' { $type = DOUBLE_LITERAL; }
        | { $type = DECIMAL_LITERAL; }
        )
      | { $type = INTEGER_LITERAL; }
      )
    ;

fragment DIGITS : ('0'..'9')+ ;

STRING_LITERAL
    : '\'' ( ESCAPE | ~('\\' | '\'' | '\r' | '\n') )* '\''
    ;

fragment ESCAPE
    : '\\' ( 'b' | 't' | 'n' | 'f' | 'r' | '"' | '\'' | '\\' | 'u' HEX HEX HEX HEX | ~('b' | 't' | 'n' | 'f' | 'r' | '"' | '\'' | '\\' | 'u' | '\r' | '\n') )
    ;

fragment HEX : '0'..'9' | 'a'..'f' ;

WS : (' ' | '\t' | '\r' | '\n' | '\u000C')+ { $channel = HIDDEN; } ;

COMMENT : '/*' ( options { greedy = false; } : . )* '*/' { $channel = HIDDEN; } ;

LINE_COMMENT : '//' ~('\n' | '\r')* { $channel = HIDDEN; } ;
