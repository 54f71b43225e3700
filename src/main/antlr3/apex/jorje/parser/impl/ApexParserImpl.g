parser grammar ApexParserImpl;

options {
    tokenVocab = ApexLexerImpl;
    memoize = true;
}

@header {
package apex.jorje.parser.impl;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.ForInit;
import apex.jorje.data.ast.ForInits;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.ImportDecl;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.data.ast.JavaRef;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.MapLiteralKeyValue;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.PackageDecl;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerAction;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TriggerWhen;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.data.ast.VersionRef;
import apex.jorje.data.ast.WhenBlock;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.Search;
import apex.jorje.services.Version;
import apex.jorje.services.exception.ParseException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
}

@members {
    private static final Map<String, String> PRINTED = new HashMap<String, String>();

    static {
        String[] pairs = {
            "LPAREN", "(", "RPAREN", ")", "LBRACE", "{", "RBRACE", "}", "LBRACK", "[", "RBRACK", "]",
            "SEMI", ";", "COMMA", ",", "DOT", ".", "AT", "@", "ASSIGN", "=", "MAPSTO", "=>", "GT", ">",
            "LT", "<", "BANG", "!", "TILDE", "~", "QUESTION", "?", "COLON", ":", "EQUAL", "==",
            "TRIPLE_EQUAL", "===", "NOTEQUAL", "!=", "NOT_TRIPLE_EQUAL", "!==", "LESS_GREATER", "<>",
            "LE", "<=", "GE", ">=", "AND", "&&", "OR", "||", "INC", "++", "DEC", "--", "PLUS", "+",
            "MINUS", "-", "STAR", "*", "SLASH", "/", "BITAND", "&", "BITOR", "|", "CARET", "^",
            "LSHIFT", "<<", "PLUS_ASSIGN", "+=", "MINUS_ASSIGN", "-=", "STAR_ASSIGN", "*=",
            "SLASH_ASSIGN", "/=", "AND_ASSIGN", "&=", "OR_ASSIGN", "|=", "XOR_ASSIGN", "^=",
            "LSHIFT_ASSIGN", "<<=",
            "IDENTIFIER", "identifier", "STRING_LITERAL", "string literal", "SOQL", "query", "SOSL", "search"
        };
        for (int i = 0; i < pairs.length; i += 2) {
            PRINTED.put(pairs[i], pairs[i + 1]);
        }
    }

    private static final Pattern FROM = Pattern.compile("(?i)from\\s+([a-z_][a-z0-9_]*)(\\s*\\.\\s*([a-z_][a-z0-9_]*))?");
    private static final Pattern COUNT = Pattern.compile("(?is)\\s*select\\s+count\\s*\\(\\s*\\)\\s+from\\b.*");
    private static final Pattern AGGREGATE = Pattern.compile("(?i)\\b(count|count_distinct|sum|avg|min|max)\\s*\\(\\s*[^)\\s]|\\bgroup\\s+by\\b");

    private final List<ParseException> errors = new ArrayList<ParseException>();
    private Version version;
    private String text;

    public void setVersion(Version version) {
        this.version = version;
    }

    /**
     * The syntax errors of the lexer and of this parser, in source order.
     */
    public List<ParseException> getParseErrors() {
        List<ParseException> all = new ArrayList<ParseException>();
        if (input.getTokenSource() instanceof ApexLexerImpl) {
            all.addAll(((ApexLexerImpl) input.getTokenSource()).getParseErrors());
        }
        all.addAll(errors);
        Collections.sort(all, new Comparator<ParseException>() {
            @Override
            public int compare(ParseException a, ParseException b) {
                return Integer.compare(((Loc.RealLoc) a.getLoc()).startIndex, ((Loc.RealLoc) b.getLoc()).startIndex);
            }
        });
        return all;
    }

    /**
     * Errors are collected instead of printed; ANTLR's recovery then goes on with the parse.
     */
    @Override
    public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
        String found = describe(e.token);
        String message;
        if (e instanceof MissingTokenException) {
            message = "Missing '" + printed(((MissingTokenException) e).getMissingType()) + "' at " + found + ".";
        } else if (e instanceof UnwantedTokenException) {
            message = "Extraneous input " + found + ", expecting '" + printed(((UnwantedTokenException) e).expecting) + "'.";
        } else if (e.token != null && e.token.getType() == Token.EOF) {
            message = e instanceof MismatchedTokenException
                ? "Unexpected end of input, expecting '" + printed(((MismatchedTokenException) e).expecting) + "'."
                : "Unexpected end of input.";
        } else if (e instanceof MismatchedTokenException) {
            message = "Mismatched input " + found + ", expecting '" + printed(((MismatchedTokenException) e).expecting) + "'.";
        } else {
            message = "Unexpected token " + found + ".";
        }
        addError(e.token, message);
    }

    private String describe(Token token) {
        if (token == null || token.getType() == Token.EOF) {
            return "end of input";
        }
        return "'" + token.getText() + "'";
    }

    private String printed(int type) {
        if (type == Token.EOF) {
            return "end of input";
        }
        if (type < 0 || type >= tokenNames.length) {
            return "token";
        }
        String name = tokenNames[type];
        String printed = PRINTED.get(name);
        return printed != null ? printed : name.toLowerCase();
    }

    private void addError(Token token, String message) {
        errors.add(new ParseException(tokenLoc(token), message));
    }

    private String text() {
        if (text == null) {
            CharStream chars = ((Lexer) input.getTokenSource()).getCharStream();
            text = chars.substring(0, chars.size() - 1);
        }
        return text;
    }

    private Loc tokenLoc(Token token) {
        if (token == null) {
            token = input.LT(1);
        }
        // tokens conjured by error recovery have no index and no place in the text
        if (token instanceof CommonToken && token.getTokenIndex() >= 0 && ((CommonToken) token).getStartIndex() >= 0) {
            CommonToken t = (CommonToken) token;
            return Loc._RealLoc(t.getLine(), t.getCharPositionInLine() + 1, t.getStartIndex(), t.getStopIndex() + 1);
        }
        Token next = input.LT(1);
        if (next != token && next != null) {
            return tokenLoc(next);
        }
        return Loc._RealLoc(1, 1, 0, 0);
    }

    /**
     * The location from the start token to the last token matched so far.
     */
    private Loc loc(Token start) {
        if (!(start instanceof CommonToken) || start.getTokenIndex() < 0 || ((CommonToken) start).getStartIndex() < 0) {
            return tokenLoc(start);
        }
        CommonToken first = (CommonToken) start;
        Token last = input.LT(-1);
        if (last != null && last.getType() == Token.EOF) {
            // the end of input token lies one past the text
            last = input.LT(-2);
        }
        int end = first.getType() == Token.EOF ? first.getStartIndex() : first.getStopIndex() + 1;
        if (last instanceof CommonToken && last.getTokenIndex() >= first.getTokenIndex()) {
            end = Math.max(end, ((CommonToken) last).getStopIndex() + 1);
        }
        return Loc._RealLoc(first.getLine(), first.getCharPositionInLine() + 1, first.getStartIndex(), end);
    }

    /**
     * The location of the characters from start (inclusive) to end (exclusive) of the parsed text.
     */
    private Loc charLoc(int start, int end) {
        String all = text();
        int line = 1;
        int column = 1;
        for (int i = 0; i < start && i < all.length(); i++) {
            if (all.charAt(i) == '\n') {
                line++;
                column = 1;
            } else {
                column++;
            }
        }
        return Loc._RealLoc(line, column, start, end);
    }

    private Identifier id(Token token) {
        return Identifier._Identifier(tokenLoc(token), token.getText());
    }

    private boolean is(int i, String word) {
        Token t = input.LT(i);
        return t != null && t.getType() == IDENTIFIER && word.equalsIgnoreCase(t.getText());
    }

    private boolean isSharing() {
        return (is(1, "with") || is(1, "without")) && is(2, "sharing");
    }

    private boolean isRunAs() {
        return is(1, "system") && input.LA(2) == DOT && is(3, "runas") && input.LA(4) == LPAREN;
    }

    private boolean isPackageVersion() {
        return is(1, "package") && input.LA(2) == DOT && is(3, "version") && input.LA(4) == DOT;
    }

    private boolean isJava() {
        return is(1, "java") && input.LA(2) == COLON;
    }

    /**
     * True when the next n tokens are '>' with nothing between them, so they form a shift.
     */
    private boolean adjacent(int n) {
        int[] types = new int[n];
        java.util.Arrays.fill(types, GT);
        return adjacent(types);
    }

    /**
     * True when the next tokens have the given types with nothing between them.
     */
    private boolean adjacent(int... types) {
        for (int i = 1; i <= types.length; i++) {
            if (input.LA(i) != types[i - 1]) {
                return false;
            }
        }
        for (int i = 1; i < types.length; i++) {
            if (((CommonToken) input.LT(i)).getStopIndex() + 1 != ((CommonToken) input.LT(i + 1)).getStartIndex()) {
                return false;
            }
        }
        return true;
    }

    private static <T> Optional<T> some(T value) {
        return Optional._Some(value);
    }

    private static <T> Optional<T> none() {
        return Optional._None();
    }

    private static <T> Optional<T> opt(T value) {
        return value == null ? Optional.<T>_None() : Optional._Some(value);
    }

    private CompilationUnit finish(CompilationUnit unit, Token start) {
        if (unit == null || !getParseErrors().isEmpty()) {
            return CompilationUnit._InvalidDeclUnit(loc(start));
        }
        return unit;
    }

    /**
     * Builds a chain of names, calls and array accesses: names pile up until a call, an index or
     * the end turns them into a node, which becomes the dotted expression of the names after it.
     */
    private final class Chain {
        private final Token start;
        private Expr base;
        private Loc baseLoc;
        private List<Identifier> names = new ArrayList<Identifier>();

        Chain(Token start) {
            this.start = start;
        }

        void base(Expr expr) {
            base = expr;
            baseLoc = loc(start);
        }

        void name(Identifier name) {
            names.add(name);
        }

        private Optional<DottedExpr> dotted() {
            return base == null ? Optional.<DottedExpr>_None() : some(DottedExpr._DottedExpr(baseLoc, base));
        }

        void call(GroupedList<Expr> arguments, Token paren) {
            if (names.isEmpty()) {
                addError(paren, "Unexpected token '('.");
                return;
            }
            base(Expr._MethodCallExpr(loc(start), dotted(), names, arguments));
            names = new ArrayList<Identifier>();
        }

        void index(Expr index) {
            base(Expr._ArrayExpr(loc(start), get(), index));
        }

        Expr get() {
            if (!names.isEmpty()) {
                base(Expr._VariableExpr(loc(start), dotted(), names));
                names = new ArrayList<Identifier>();
            }
            return base;
        }
    }

    private static String typeName(TypeRef type) {
        if (type instanceof TypeRef.ClassTypeRef) {
            TypeRef.ClassTypeRef ref = (TypeRef.ClassTypeRef) type;
            if (ref.className.size() == 1 && ref.typeArguments instanceof Optional.Some) {
                return ref.className.get(0).value.toLowerCase();
            }
        }
        return "";
    }

    private static List<TypeRef> typeArguments(TypeRef type) {
        return ((Optional.Some<List<TypeRef>>) ((TypeRef.ClassTypeRef) type).typeArguments).value;
    }

    private ObjectCreator initCreator(Loc loc, TypeRef type, GroupedList<Expr> arguments, Token paren) {
        String name = typeName(type);
        if (name.equals("list") || name.equals("set") || name.equals("map")) {
            Optional<Expr> expr = none();
            if (arguments != null && arguments.values.size() == 1) {
                expr = some(arguments.values.get(0));
            } else if (arguments != null && arguments.values.size() > 1) {
                addError(paren, "Too many arguments to the '" + name + "' constructor.");
            }
            if (name.equals("list")) {
                return ObjectCreator._ListInitCreator(loc, typeArguments(type), expr);
            } else if (name.equals("set")) {
                return ObjectCreator._SetInitCreator(loc, typeArguments(type), expr);
            }
            return ObjectCreator._MapInitCreator(loc, typeArguments(type), expr);
        }
        return ObjectCreator._NormalObjectCreator(loc, type, arguments);
    }

    private ObjectCreator literalCreator(Loc loc, TypeRef type, Loc valuesLoc, List<Expr> values,
        List<MapLiteralKeyValue> pairs, Token brace) {
        String name = typeName(type);
        if (name.equals("map") && values.isEmpty()) {
            return ObjectCreator._MapLiteralCreator(loc, typeArguments(type), GroupedList._GroupedList(valuesLoc, pairs));
        } else if (name.equals("list") && pairs.isEmpty()) {
            return ObjectCreator._ListLiteralCreator(loc, typeArguments(type), GroupedList._GroupedList(valuesLoc, values));
        } else if (name.equals("set") && pairs.isEmpty()) {
            return ObjectCreator._SetLiteralCreator(loc, typeArguments(type), GroupedList._GroupedList(valuesLoc, values));
        }
        addError(brace, "Unexpected token '{'.");
        return null;
    }

    private Literal literal(Token token) {
        Loc loc = tokenLoc(token);
        String s = token.getText();
        try {
            switch (token.getType()) {
                case INTEGER_LITERAL:
                    return Literal._IntegerLiteral(loc, Integer.valueOf(s));
                case LONG_LITERAL:
                    return Literal._LongLiteral(loc, Long.valueOf(s.substring(0, s.length() - 1)));
                case DOUBLE_LITERAL:
                    return Literal._DoubleLiteral(loc, Double.valueOf(s.endsWith("d") || s.endsWith("D") ? s.substring(0, s.length() - 1) : s));
                case DECIMAL_LITERAL:
                    return Literal._DecimalLiteral(loc, new BigDecimal(s));
                default:
                    return Literal._StringLiteral(loc, unescape(s.substring(1, s.length() - 1)));
            }
        } catch (NumberFormatException e) {
            addError(token, "Invalid number '" + s + "'.");
            return Literal._IntegerLiteral(loc, 0);
        }
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) {
                b.append(c);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
                case 'b': case 'B': b.append('\b'); break;
                case 't': case 'T': b.append('\t'); break;
                case 'n': case 'N': b.append('\n'); break;
                case 'f': case 'F': b.append('\f'); break;
                case 'r': case 'R': b.append('\r'); break;
                case 'u': case 'U':
                    b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                    break;
                default: b.append(n);
            }
        }
        return b.toString();
    }

    private Expr query(Token token) {
        CommonToken t = (CommonToken) token;
        int start = t.getStartIndex() + 1;
        int end = t.getText().endsWith("]") ? t.getStopIndex() : t.getStopIndex() + 1;
        String raw = text().substring(start, end);
        List<String> pieces = new ArrayList<String>();
        List<Expr> binds = new ArrayList<Expr>();
        splitBinds(start, end, pieces, binds);
        Loc loc = tokenLoc(token);
        // The expression keeps the query with its brackets; the query node holds what is inside.
        if (token.getType() == SOSL) {
            return Expr._SoslExpr(loc, t.getText(), Search._Search(charLoc(start, end), pieces, binds));
        }
        return Expr._SoqlExpr(loc, t.getText(), Query._Query(charLoc(start, end), pieces, binds, from(start, raw),
            COUNT.matcher(raw).matches(), AGGREGATE.matcher(topLevel(raw)).find()));
    }

    /**
     * The query with quoted text and parenthesized parts blanked out, so only the outer query is
     * searched.
     */
    private static String topLevel(String raw) {
        StringBuilder b = new StringBuilder(raw);
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < b.length(); i++) {
            char c = b.charAt(i);
            if (quoted) {
                if (c == '\\') {
                    b.setCharAt(i, ' ');
                    if (i + 1 < b.length()) {
                        b.setCharAt(++i, ' ');
                    }
                    continue;
                }
                if (c == '\'') {
                    quoted = false;
                }
                b.setCharAt(i, ' ');
            } else if (c == '\'') {
                quoted = true;
                b.setCharAt(i, ' ');
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth > 0) {
                b.setCharAt(i, ' ');
            }
        }
        return b.toString();
    }

    private FieldIdentifier from(int offset, String raw) {
        Matcher m = FROM.matcher(topLevel(raw));
        while (m.find()) {
            if (m.start() > 0 && Character.isLetterOrDigit(raw.charAt(m.start() - 1))) {
                continue;
            }
            Identifier first = Identifier._Identifier(charLoc(offset + m.start(1), offset + m.end(1)), m.group(1));
            Loc loc = charLoc(offset + m.start(1), offset + m.end());
            if (m.group(3) == null) {
                return FieldIdentifier._FieldIdentifier(loc, null, first);
            }
            Identifier second = Identifier._Identifier(charLoc(offset + m.start(3), offset + m.end(3)), m.group(3));
            return FieldIdentifier._FieldIdentifier(loc, first, second);
        }
        return null;
    }

    /**
     * Splits the query text at its bind expressions (':' followed by an Apex expression, wherever it
     * stands, but for a ':' between digits, as in a date-time literal), parsing each bind with a
     * parser of its own.
     */
    private void splitBinds(int start, int end, List<String> pieces, List<Expr> binds) {
        String all = text();
        int pieceStart = start;
        boolean quoted = false;
        for (int i = start; i < end; i++) {
            char c = all.charAt(i);
            if (quoted) {
                if (c == '\\') {
                    i++;
                } else if (c == '\'') {
                    quoted = false;
                }
            } else if (c == '\'') {
                quoted = true;
            } else if (c == ':' && !(Character.isDigit(all.charAt(i - 1)) && i + 1 < end && Character.isDigit(all.charAt(i + 1)))) {
                CharStream chars = CaseInsensitiveReaderStream.create(all);
                chars.seek(i + 1);
                ApexLexerImpl lexer = new ApexLexerImpl(chars);
                ApexParserImpl parser = new ApexParserImpl(new CommonTokenStream(lexer));
                parser.setVersion(version);
                Expr bind = null;
                try {
                    bind = parser.expression().value;
                } catch (RecognitionException e) {
                    parser.reportError(e);
                }
                errors.addAll(parser.errors);
                Token last = parser.input.LT(-1);
                int bindEnd = last instanceof CommonToken ? ((CommonToken) last).getStopIndex() + 1 : i + 1;
                if (bindEnd > end) {
                    bindEnd = end;
                }
                pieces.add(all.substring(pieceStart, i + 1));
                binds.add(bind);
                pieceStart = bindEnd;
                i = bindEnd - 1;
            }
        }
        pieces.add(all.substring(pieceStart, end));
    }
}

// ---------------------------------------------------------------- units

compilationUnit returns [CompilationUnit value]
@init {
    Token first = input.LT(1);
}
    : ( t=triggerDeclaration { $value = $t.value; }
      | d=typeDeclaration { $value = $d.value; }
      )
      EOF
      { $value = finish($value, first); }
    ;
    catch [RecognitionException re] {
        reportError(re);
        recover(input, re);
        value = finish(null, first);
    }

anonymousBlockUnit returns [CompilationUnit value]
@init {
    Token first = input.LT(1);
    List<BlockMember> members = new ArrayList<BlockMember>();
}
    : ( m=blockMember { members.add($m.value); } )*
      EOF
      {
          $value = finish(CompilationUnit._AnonymousBlockUnit(loc(first),
              GroupedList._GroupedList(loc(first), members)), first);
      }
    ;
    catch [RecognitionException re] {
        reportError(re);
        recover(input, re);
        value = finish(null, first);
    }

typeDeclaration returns [CompilationUnit value]
@init {
    Optional<PackageDecl> packageName = none();
    List<ImportDecl> imports = Collections.<ImportDecl>emptyList();
}
    : m=modifiers
      ( c=classDeclaration[$m.value, $start]
        { $value = CompilationUnit._ClassDeclUnit(packageName, imports, $c.value); }
      | i=interfaceDeclaration[$m.value, $start]
        { $value = CompilationUnit._InterfaceDeclUnit(packageName, imports, $i.value); }
      | e=enumDeclaration[$m.value, $start]
        { $value = CompilationUnit._EnumDeclUnit(packageName, imports, $e.value); }
      )
    ;

triggerDeclaration returns [CompilationUnit value]
@init {
    List<TriggerUsage> usages = new ArrayList<TriggerUsage>();
    List<BlockMember> members = new ArrayList<BlockMember>();
    Loc usagesLoc = null;
}
    : TRIGGER name=identifier
      { is(1, "on") }? IDENTIFIER
      target=identifier
      lp=LPAREN u=triggerUsage { usages.add($u.value); } ( COMMA u=triggerUsage { usages.add($u.value); } )* RPAREN
      { usagesLoc = loc($lp); }
      lb=LBRACE ( m=blockMember { members.add($m.value); } )* RBRACE
      {
          $value = CompilationUnit._TriggerDeclUnit(loc($start), Optional.<PackageDecl>_None(),
              Collections.<ImportDecl>emptyList(), $name.value, $target.value,
              GroupedList._GroupedList(usagesLoc, usages), GroupedList._GroupedList(loc($lb), members));
      }
    ;

triggerUsage returns [TriggerUsage value]
@init {
    TriggerWhen when = null;
    TriggerAction action = null;
}
    : w=IDENTIFIER
      {
          if ("before".equalsIgnoreCase($w.text)) {
              when = TriggerWhen._TriggerBefore(tokenLoc($w));
          } else if ("after".equalsIgnoreCase($w.text)) {
              when = TriggerWhen._TriggerAfter(tokenLoc($w));
          } else {
              addError($w, "Unexpected token '" + $w.text + "', expecting 'before' or 'after'.");
          }
      }
      ( a=INSERT { action = TriggerAction._TriggerInsert(tokenLoc($a)); }
      | a=UPDATE { action = TriggerAction._TriggerUpdate(tokenLoc($a)); }
      | a=DELETE { action = TriggerAction._TriggerDelete(tokenLoc($a)); }
      | a=UNDELETE { action = TriggerAction._TriggerUndelete(tokenLoc($a)); }
      )
      { $value = TriggerUsage._TriggerUsage(loc($start), when, action); }
    ;

// ---------------------------------------------------------------- declarations

classDeclaration[List<Modifier> mods, Token start] returns [ClassDecl value]
@init {
    Optional<GroupedList<Identifier>> typeParameters = none();
    Optional<TypeRef> superClass = none();
    List<TypeRef> interfaces = new ArrayList<TypeRef>();
}
    : CLASS name=identifier
      ( p=typeParameters { typeParameters = some($p.value); } )?
      ( EXTENDS s=typeRef { superClass = some($s.value); } )?
      ( IMPLEMENTS i=typeRef { interfaces.add($i.value); } ( COMMA i=typeRef { interfaces.add($i.value); } )* )?
      b=classBody
      { $value = ClassDecl._ClassDecl(loc($start), $mods, $name.value, typeParameters, superClass, interfaces, $b.value); }
    ;

interfaceDeclaration[List<Modifier> mods, Token start] returns [InterfaceDecl value]
@init {
    Optional<GroupedList<Identifier>> typeParameters = none();
    Optional<TypeRef> superInterface = none();
    List<BlockMember> members = new ArrayList<BlockMember>();
}
    : INTERFACE name=identifier
      ( p=typeParameters { typeParameters = some($p.value); } )?
      ( EXTENDS s=typeRef { superInterface = some($s.value); } )?
      lb=LBRACE ( m=interfaceMember { if ($m.value != null) members.add($m.value); } )* RBRACE
      {
          $value = InterfaceDecl._InterfaceDecl(loc($start), $mods, $name.value, typeParameters, superInterface,
              GroupedList._GroupedList(loc($lb), members));
      }
    ;

enumDeclaration[List<Modifier> mods, Token start] returns [EnumDecl value]
@init {
    List<Identifier> values = new ArrayList<Identifier>();
}
    : ENUM name=identifier
      lb=LBRACE
      ( v=identifier { values.add($v.value); } ( COMMA v=identifier { values.add($v.value); } )* )?
      RBRACE
      { $value = EnumDecl._EnumDecl(loc($start), $mods, $name.value, GroupedList._GroupedList(loc($lb), values)); }
    ;

typeParameters returns [GroupedList<Identifier> value]
@init {
    List<Identifier> names = new ArrayList<Identifier>();
}
    : LT n=identifier { names.add($n.value); } ( COMMA n=identifier { names.add($n.value); } )* GT
      { $value = GroupedList._GroupedList(loc($start), names); }
    ;

classBody returns [GroupedList<BlockMember> value]
@init {
    List<BlockMember> members = new ArrayList<BlockMember>();
}
    : LBRACE ( m=classMember { if ($m.value != null) members.add($m.value); } )* RBRACE
      { $value = GroupedList._GroupedList(loc($start), members); }
    ;

classMember returns [BlockMember value]
    : SEMI
    | (STATIC LBRACE) => STATIC b=block { $value = BlockMember._StaticStmntBlockMember(loc($start), $b.value); }
    | b=block { $value = BlockMember._StmntBlockMember(loc($start), $b.value); }
    | m=modifiers r=memberDeclaration[$m.value, $start] { $value = $r.value; }
    ;

interfaceMember returns [BlockMember value]
    : SEMI
    | m=modifiers d=methodDeclaration[$m.value, $start] { $value = BlockMember._MethodMember(loc($start), $d.value); }
    ;

memberDeclaration[List<Modifier> mods, Token start] returns [BlockMember value]
    : c=classDeclaration[$mods, $start] { $value = BlockMember._InnerClassMember(loc($start), $c.value); }
    | i=interfaceDeclaration[$mods, $start] { $value = BlockMember._InnerInterfaceMember(loc($start), $i.value); }
    | e=enumDeclaration[$mods, $start] { $value = BlockMember._InnerEnumMember(loc($start), $e.value); }
    | (identifier LPAREN) => k=constructorDeclaration[$mods, $start] { $value = BlockMember._MethodMember(loc($start), $k.value); }
    | (typeRef identifier LPAREN) => d=methodDeclaration[$mods, $start] { $value = BlockMember._MethodMember(loc($start), $d.value); }
    | (typeRef identifier LBRACE) => p=propertyDeclaration[$mods, $start] { $value = BlockMember._PropertyMember(loc($start), $p.value); }
    | f=fieldDeclaration[$mods, $start] { $value = BlockMember._FieldMember(loc($start), $f.value); }
    ;

constructorDeclaration[List<Modifier> mods, Token start] returns [MethodDecl value]
    : name=identifier p=formalParameters b=block
      { $value = MethodDecl._MethodDecl(loc($start), $mods, Optional.<TypeRef>_None(), $name.value, $p.value, some($b.value)); }
    ;

methodDeclaration[List<Modifier> mods, Token start] returns [MethodDecl value]
@init {
    Optional<Stmnt> body = none();
}
    : t=typeRef name=identifier p=formalParameters
      ( b=block { body = some($b.value); }
      | SEMI
      )
      { $value = MethodDecl._MethodDecl(loc($start), $mods, some($t.value), $name.value, $p.value, body); }
    ;

fieldDeclaration[List<Modifier> mods, Token start] returns [VariableDecls value]
    : t=typeRef d=variableDeclarators SEMI
      { $value = VariableDecls._VariableDecls($mods, $t.value, $d.value); }
    ;

propertyDeclaration[List<Modifier> mods, Token start] returns [PropertyDecl value]
@init {
    Optional<PropertyGetter> getter = none();
    Optional<PropertySetter> setter = none();
}
    : t=typeRef name=identifier
      LBRACE
      ( a=propertyAccessor
        {
            if ($a.getter != null && getter instanceof Optional.None) {
                getter = some($a.getter);
            } else if ($a.setter != null && setter instanceof Optional.None) {
                setter = some($a.setter);
            } else {
                addError($a.start, "Duplicate property accessor '" + $a.start.getText() + "'.");
            }
        }
      )*
      RBRACE
      { $value = PropertyDecl._PropertyDecl(loc($start), $mods, $t.value, $name.value, getter, setter); }
    ;

propertyAccessor returns [PropertyGetter getter, PropertySetter setter]
@init {
    Optional<Modifier> modifier = none();
    Optional<Stmnt> body = none();
}
    : ( m=accessModifier { modifier = some($m.value); } )?
      k=IDENTIFIER
      ( SEMI
      | b=block { body = some($b.value); }
      )
      {
          if ("get".equalsIgnoreCase($k.text)) {
              $getter = PropertyGetter._PropertyGetter(loc($start), modifier, body);
          } else if ("set".equalsIgnoreCase($k.text)) {
              $setter = PropertySetter._PropertySetter(loc($start), modifier, body);
          } else {
              addError($k, "Unexpected token '" + $k.text + "', expecting 'get' or 'set'.");
          }
      }
    ;

accessModifier returns [Modifier value]
    : GLOBAL { $value = Modifier._GlobalModifier(loc($start)); }
    | PUBLIC { $value = Modifier._PublicModifier(loc($start)); }
    | PRIVATE { $value = Modifier._PrivateModifier(loc($start)); }
    | PROTECTED { $value = Modifier._ProtectedModifier(loc($start)); }
    ;

formalParameters returns [GroupedList<FormalParameter> value]
@init {
    List<FormalParameter> parameters = new ArrayList<FormalParameter>();
}
    : LPAREN
      ( p=formalParameter { parameters.add($p.value); } ( COMMA p=formalParameter { parameters.add($p.value); } )* )?
      RPAREN
      { $value = GroupedList._GroupedList(loc($start), parameters); }
    ;

formalParameter returns [FormalParameter value]
    : m=modifiers t=typeRef name=identifier
      { $value = FormalParameter._FormalParameter($m.value, $t.value, $name.value); }
    ;

variableDeclarators returns [List<VariableDecl> value]
@init {
    $value = new ArrayList<VariableDecl>();
}
    : d=variableDeclarator { $value.add($d.value); } ( COMMA d=variableDeclarator { $value.add($d.value); } )*
    ;

variableDeclarator returns [VariableDecl value]
@init {
    Optional<Expr> assignment = none();
}
    : name=identifier ( ASSIGN e=expression { assignment = some($e.value); } )?
      { $value = VariableDecl._VariableDecl($name.value, assignment); }
    ;

modifiers returns [List<Modifier> value]
@init {
    $value = new ArrayList<Modifier>();
}
    : ( m=modifier { $value.add($m.value); } )*
    ;

modifier returns [Modifier value]
    : a=annotation { $value = $a.value; }
    | m=accessModifier { $value = $m.value; }
    | STATIC { $value = Modifier._StaticModifier(loc($start)); }
    | FINAL { $value = Modifier._FinalModifier(loc($start)); }
    | ABSTRACT { $value = Modifier._AbstractModifier(loc($start)); }
    | OVERRIDE { $value = Modifier._OverrideModifier(loc($start)); }
    | VIRTUAL { $value = Modifier._VirtualModifier(loc($start)); }
    | TRANSIENT { $value = Modifier._TransientModifier(loc($start)); }
    | TESTMETHOD { $value = Modifier._TestMethodModifier(loc($start)); }
    | WEBSERVICE { $value = Modifier._WebServiceModifier(loc($start)); }
    | { isSharing() }?=> w=IDENTIFIER IDENTIFIER
      {
          $value = "with".equalsIgnoreCase($w.text)
              ? Modifier._WithSharingModifier(loc($start))
              : Modifier._WithoutSharingModifier(loc($start));
      }
    ;

annotation returns [Modifier.Annotation value]
@init {
    List<AnnotationParameter> parameters = new ArrayList<AnnotationParameter>();
}
    : AT name=identifier
      ( LPAREN
        ( s=STRING_LITERAL { parameters.add(AnnotationParameter._AnnotationString(tokenLoc($s), unescape($s.text.substring(1, $s.text.length() - 1)))); }
        | ( p=annotationKeyValue { parameters.add($p.value); } ( COMMA? p=annotationKeyValue { parameters.add($p.value); } )* )?
        )
        RPAREN
      )?
      { $value = Modifier._Annotation(loc($start), $name.value, parameters); }
    ;

annotationKeyValue returns [AnnotationParameter value]
    : key=identifier ASSIGN v=annotationValue
      { $value = AnnotationParameter._AnnotationKeyValue(loc($start), $key.value, $v.value); }
    ;

annotationValue returns [AnnotationValue value]
    : TRUE { $value = AnnotationValue._TrueAnnotationValue(loc($start)); }
    | FALSE { $value = AnnotationValue._FalseAnnotationValue(loc($start)); }
    | s=STRING_LITERAL { $value = AnnotationValue._StringAnnotationValue(loc($start), unescape($s.text.substring(1, $s.text.length() - 1))); }
    | n=( INTEGER_LITERAL | LONG_LITERAL | DOUBLE_LITERAL | DECIMAL_LITERAL | IDENTIFIER )
      { $value = AnnotationValue._StringAnnotationValue(loc($start), $n.text); }
    ;

// ---------------------------------------------------------------- types

typeRef returns [TypeRef value]
    : c=classTypeRef { $value = $c.value; }
      ( LBRACK RBRACK { $value = TypeRef._ArrayTypeRef(loc($start), $value); } )*
    ;

classTypeRef returns [TypeRef value]
@init {
    List<Identifier> names = new ArrayList<Identifier>();
    Optional<List<TypeRef>> arguments = none();
    Optional<JavaRef> javaRef = none();
}
    : ( { isJava() }?=> j=IDENTIFIER COLON { javaRef = some(JavaRef._JavaRef(loc($j))); } )?
      n=identifier { names.add($n.value); } ( DOT n=identifier { names.add($n.value); } )*
      ( (typeArguments) => a=typeArguments { arguments = some($a.value); } )?
      { $value = TypeRef._ClassTypeRef(loc($start), names, arguments, javaRef); }
    ;

typeArguments returns [List<TypeRef> value]
@init {
    $value = new ArrayList<TypeRef>();
}
    : LT t=typeRef { $value.add($t.value); } ( COMMA t=typeRef { $value.add($t.value); } )* GT
    ;

identifier returns [Identifier value]
    : t=IDENTIFIER { $value = id($t); }
    ;

// names after a '.', where the DML words name methods, as in Database.insert(...)
dotIdentifier returns [Identifier value]
    : t=( IDENTIFIER | INSERT | UPDATE | UPSERT | DELETE | UNDELETE | MERGE ) { $value = id($t); }
    ;

// ---------------------------------------------------------------- statements

block returns [Stmnt value]
@init {
    List<Stmnt> statements = new ArrayList<Stmnt>();
}
    : LBRACE ( s=statement { if ($s.value != null) statements.add($s.value); } )* RBRACE
      { $value = Stmnt._BlockStmnt(loc($start), GroupedList._GroupedList(loc($start), statements)); }
    ;

blockMember returns [BlockMember value]
    : (modifiers (CLASS | INTERFACE | ENUM)) => m=modifiers r=memberDeclaration[$m.value, $start] { $value = $r.value; }
    | (modifiers typeRef identifier (LPAREN | LBRACE)) => m=modifiers r=memberDeclaration[$m.value, $start] { $value = $r.value; }
    | s=statement { $value = BlockMember._StmntBlockMember(loc($start), $s.value); }
    ;

statement returns [Stmnt value]
@init {
    List<IfBlock> blocks = new ArrayList<IfBlock>();
    Optional<ElseBlock> otherwise = none();
}
    : b=block { $value = $b.value; }
    | IF LPAREN c=expression RPAREN t=statement
      { blocks.add(IfBlock._IfBlock(loc($start), $c.value, $t.value)); }
      ( (ELSE) => el=ELSE o=statement
        {
            if ($o.value instanceof Stmnt.IfElseBlock) {
                Stmnt.IfElseBlock chained = (Stmnt.IfElseBlock) $o.value;
                blocks.addAll(chained.ifBlocks);
                otherwise = chained.elseBlock;
            } else {
                otherwise = some(ElseBlock._ElseBlock(loc($el), $o.value));
            }
        }
      )?
      { $value = Stmnt._IfElseBlock(loc($start), blocks, otherwise); }
    | FOR LPAREN f=forControl RPAREN os=optionalStatement
      { $value = Stmnt._ForLoop(loc($start), $f.value, $os.value); }
    | WHILE LPAREN c=expression RPAREN os=optionalStatement
      { $value = Stmnt._WhileLoop(loc($start), $c.value, $os.value); }
    | DO db=statement WHILE LPAREN c=expression RPAREN SEMI
      { $value = Stmnt._DoLoop(loc($start), $db.value, $c.value); }
    | ts=tryStatement { $value = $ts.value; }
    | RETURN ( e=expression )? SEMI { $value = Stmnt._ReturnStmnt(loc($start), opt($e.value)); }
    | THROW e=expression SEMI { $value = Stmnt._ThrowStmnt(loc($start), $e.value); }
    | BREAK SEMI { $value = Stmnt._BreakStmnt(loc($start)); }
    | CONTINUE SEMI { $value = Stmnt._ContinueStmnt(loc($start)); }
    | INSERT e=expression SEMI { $value = Stmnt._DmlInsertStmnt(loc($start), $e.value); }
    | UPDATE e=expression SEMI { $value = Stmnt._DmlUpdateStmnt(loc($start), $e.value); }
    | DELETE e=expression SEMI { $value = Stmnt._DmlDeleteStmnt(loc($start), $e.value); }
    | UNDELETE e=expression SEMI { $value = Stmnt._DmlUndeleteStmnt(loc($start), $e.value); }
    | UPSERT e=expression ( i=fieldIdentifier )? SEMI { $value = Stmnt._DmlUpsertStmnt(loc($start), $e.value, opt($i.value)); }
    | MERGE me=mergeOperand e2=expression SEMI { $value = Stmnt._DmlMergeStmnt(loc($start), $me.value, $e2.value); }
    | { isRunAs() }?=> IDENTIFIER DOT IDENTIFIER a=arguments rb=block
      { $value = Stmnt._RunAsBlock(loc($start), $a.value, $rb.value); }
    | { is(1, "switch") && is(2, "on") }?=> sw=switchStatement { $value = $sw.value; }
    | (localVariableHead) => d=localVariableDeclaration SEMI { $value = Stmnt._VariableDeclStmnt($d.value); }
    | e=expression SEMI { $value = Stmnt._ExpressionStmnt(loc($start), $e.value); }
    | SEMI { $value = Stmnt._BlockStmnt(loc($start), GroupedList._GroupedList(loc($start), new ArrayList<Stmnt>())); }
    ;

// the first operand of merge is a name, an element or a parenthesized expression, so that it ends
// before the second operand starts
mergeOperand returns [Expr value]
@init {
    List<Identifier> names = new ArrayList<Identifier>();
}
    : n=identifier { names.add($n.value); } ( DOT dn=dotIdentifier { names.add($dn.value); } )*
      { $value = Expr._VariableExpr(loc($start), Optional.<DottedExpr>_None(), names); }
      ( LBRACK i=expression RBRACK { $value = Expr._ArrayExpr(loc($start), $value, $i.value); } )?
    | LPAREN e=expression RPAREN { $value = Expr._NestedExpr(loc($start), $e.value); }
    ;

optionalStatement returns [Optional<Stmnt> value]
    : (SEMI) => SEMI { $value = none(); }
    | s=statement { $value = some($s.value); }
    ;

tryStatement returns [Stmnt value]
@init {
    List<CatchBlock> catches = new ArrayList<CatchBlock>();
    Optional<FinallyBlock> last = none();
}
    : TRY b=block
      ( c=CATCH LPAREN p=formalParameter RPAREN cb=block { catches.add(CatchBlock._CatchBlock(loc($c), $p.value, $cb.value)); } )*
      ( f=FINALLY fb=block { last = some(FinallyBlock._FinallyBlock(loc($f), $fb.value)); } )?
      { $value = Stmnt._TryCatchFinallyBlock(loc($start), $b.value, catches, last); }
    ;

switchStatement returns [Stmnt value]
@init {
    List<WhenBlock> whens = new ArrayList<WhenBlock>();
}
    : IDENTIFIER IDENTIFIER e=expression
      LBRACE ( w=whenBlock { whens.add($w.value); } )+ RBRACE
      { $value = Stmnt._SwitchStatement(loc($start), $e.value, whens); }
    ;

whenBlock returns [WhenBlock value]
@init {
    List<Expr> values = new ArrayList<Expr>();
}
    : { is(1, "when") }? IDENTIFIER
      ( ELSE b=block { $value = WhenBlock._ElseWhen(loc($start), $b.value); }
      | (typeRef identifier LBRACE) => t=typeRef n=identifier b=block { $value = WhenBlock._TypeWhen(loc($start), $t.value, $n.value, $b.value); }
      | v=expression { values.add($v.value); } ( COMMA v=expression { values.add($v.value); } )* b=block
        { $value = WhenBlock._ValueWhen(loc($start), values, $b.value); }
      )
    ;

fieldIdentifier returns [FieldIdentifier value]
    : a=identifier ( DOT b=identifier )?
      {
          $value = $b.value == null
              ? FieldIdentifier._FieldIdentifier(loc($start), null, $a.value)
              : FieldIdentifier._FieldIdentifier(loc($start), $a.value, $b.value);
      }
    ;

localVariableHead
    : modifiers typeRef identifier
    ;

localVariableDeclaration returns [VariableDecls value]
    : m=modifiers t=typeRef d=variableDeclarators
      { $value = VariableDecls._VariableDecls($m.value, $t.value, $d.value); }
    ;

forControl returns [ForControl value]
@init {
    Optional<ForInits> inits = none();
    Optional<Expr> condition = none();
    Optional<Expr> control = none();
}
    : (typeRef identifier COLON) => t=typeRef n=identifier COLON e=expression
      {
          $value = ForControl._EnhancedForControl(loc($start), some($t.value),
              ForInit._ForInit(loc($n.start), $n.value, $e.value));
      }
    | (identifier COLON) => n=identifier COLON e=expression
      {
          $value = ForControl._EnhancedForControl(loc($start), Optional.<TypeRef>_None(),
              ForInit._ForInit(loc($n.start), $n.value, $e.value));
      }
    | ( i=forInits { inits = some($i.value); } )? SEMI
      ( c=expression { condition = some($c.value); } )? SEMI
      ( u=expression { control = some($u.value); } )?
      { $value = ForControl._CStyleForControl(loc($start), inits, condition, control); }
    ;

forInits returns [ForInits value]
@init {
    Optional<TypeRef> type = none();
    List<ForInit> inits = new ArrayList<ForInit>();
}
    : ( (typeRef identifier) => t=typeRef { type = some($t.value); } )?
      i=forInit { inits.add($i.value); } ( COMMA i=forInit { inits.add($i.value); } )*
      { $value = ForInits._ForInits(loc($start), type, inits); }
    ;

forInit returns [ForInit value]
    : n=identifier ( ASSIGN e=expression )?
      { $value = ForInit._ForInit(loc($start), $n.value, $e.value); }
    ;

// ---------------------------------------------------------------- expressions

expression returns [Expr value]
    : l=ternary { $value = $l.value; }
      ( op=assignmentOperator r=expression { $value = Expr._AssignmentExpr($value, $op.value, $r.value); } )?
    ;

assignmentOperator returns [AssignmentOp value]
    : ASSIGN { $value = AssignmentOp._Equals(loc($start)); }
    | PLUS_ASSIGN { $value = AssignmentOp._OpEquals(loc($start), BinaryOp._Addition(loc($start))); }
    | MINUS_ASSIGN { $value = AssignmentOp._OpEquals(loc($start), BinaryOp._Subtraction(loc($start))); }
    | STAR_ASSIGN { $value = AssignmentOp._OpEquals(loc($start), BinaryOp._Multiplication(loc($start))); }
    | SLASH_ASSIGN { $value = AssignmentOp._OpEquals(loc($start), BinaryOp._Division(loc($start))); }
    | AND_ASSIGN { $value = AssignmentOp._OpEquals(loc($start), BinaryOp._BitwiseAnd(loc($start))); }
    | OR_ASSIGN { $value = AssignmentOp._OpEquals(loc($start), BinaryOp._BitwiseOr(loc($start))); }
    | XOR_ASSIGN { $value = AssignmentOp._OpEquals(loc($start), BinaryOp._BitwiseXor(loc($start))); }
    | LSHIFT_ASSIGN { $value = AssignmentOp._OpEquals(loc($start), BinaryOp._LeftShift(loc($start))); }
    | { adjacent(GT, GE) }?=> GT GE { $value = AssignmentOp._OpEquals(loc($start), BinaryOp._SignedRightShift(loc($start))); }
    | { adjacent(GT, GT, GE) }?=> GT GT GE { $value = AssignmentOp._OpEquals(loc($start), BinaryOp._UnsignedRightShift(loc($start))); }
    ;

ternary returns [Expr value]
    : c=logicalOr { $value = $c.value; }
      ( QUESTION t=expression COLON f=ternary { $value = Expr._TernaryExpr(loc($start), $value, $t.value, $f.value); } )?
    ;

logicalOr returns [Expr value]
    : l=logicalAnd { $value = $l.value; }
      ( o=OR r=logicalAnd { $value = Expr._BooleanExpr(loc($start), $value, BooleanOp._OrOr(tokenLoc($o)), $r.value); } )*
    ;

logicalAnd returns [Expr value]
    : l=bitOr { $value = $l.value; }
      ( o=AND r=bitOr { $value = Expr._BooleanExpr(loc($start), $value, BooleanOp._AndAnd(tokenLoc($o)), $r.value); } )*
    ;

bitOr returns [Expr value]
    : l=bitXor { $value = $l.value; }
      ( o=BITOR r=bitXor { $value = Expr._BinaryExpr(loc($start), $value, BinaryOp._BitwiseOr(tokenLoc($o)), $r.value); } )*
    ;

bitXor returns [Expr value]
    : l=bitAnd { $value = $l.value; }
      ( o=CARET r=bitAnd { $value = Expr._BinaryExpr(loc($start), $value, BinaryOp._BitwiseXor(tokenLoc($o)), $r.value); } )*
    ;

bitAnd returns [Expr value]
    : l=equality { $value = $l.value; }
      ( o=BITAND r=equality { $value = Expr._BinaryExpr(loc($start), $value, BinaryOp._BitwiseAnd(tokenLoc($o)), $r.value); } )*
    ;

equality returns [Expr value]
    : l=relational { $value = $l.value; }
      ( op=equalityOperator r=relational { $value = Expr._BooleanExpr(loc($start), $value, $op.value, $r.value); } )*
    ;

equalityOperator returns [BooleanOp value]
    : EQUAL { $value = BooleanOp._DoubleEqual(loc($start)); }
    | NOTEQUAL { $value = BooleanOp._NotEqual(loc($start)); }
    | LESS_GREATER { $value = BooleanOp._AltNotEqual(loc($start)); }
    | TRIPLE_EQUAL { $value = BooleanOp._TripleEqual(loc($start)); }
    | NOT_TRIPLE_EQUAL { $value = BooleanOp._NotTripleEqual(loc($start)); }
    ;

relational returns [Expr value]
    : l=shift { $value = $l.value; }
      ( op=relationalOperator r=shift { $value = Expr._BooleanExpr(loc($start), $value, $op.value, $r.value); }
      | INSTANCEOF t=typeRef { $value = Expr._InstanceOf(loc($start), $value, $t.value); }
      )*
    ;

relationalOperator returns [BooleanOp value]
    : LT { $value = BooleanOp._LessThan(loc($start)); }
    | GT { $value = BooleanOp._GreaterThan(loc($start)); }
    | LE { $value = BooleanOp._LessThanEqual(loc($start)); }
    | GE { $value = BooleanOp._GreaterThanEqual(loc($start)); }
    ;

shift returns [Expr value]
    : l=additive { $value = $l.value; }
      ( { input.LA(1) == LSHIFT || adjacent(2) }?=> op=shiftOperator r=additive
        { $value = Expr._BinaryExpr(loc($start), $value, $op.value, $r.value); }
      )*
    ;

shiftOperator returns [BinaryOp value]
    : LSHIFT { $value = BinaryOp._LeftShift(loc($start)); }
    | { adjacent(3) }?=> GT GT GT { $value = BinaryOp._UnsignedRightShift(loc($start)); }
    | GT GT { $value = BinaryOp._SignedRightShift(loc($start)); }
    ;

additive returns [Expr value]
    : l=multiplicative { $value = $l.value; }
      ( o=PLUS r=multiplicative { $value = Expr._BinaryExpr(loc($start), $value, BinaryOp._Addition(tokenLoc($o)), $r.value); }
      | o=MINUS r=multiplicative { $value = Expr._BinaryExpr(loc($start), $value, BinaryOp._Subtraction(tokenLoc($o)), $r.value); }
      )*
    ;

multiplicative returns [Expr value]
    : l=unary { $value = $l.value; }
      ( o=STAR r=unary { $value = Expr._BinaryExpr(loc($start), $value, BinaryOp._Multiplication(tokenLoc($o)), $r.value); }
      | o=SLASH r=unary { $value = Expr._BinaryExpr(loc($start), $value, BinaryOp._Division(tokenLoc($o)), $r.value); }
      )*
    ;

unary returns [Expr value]
    : o=PLUS e=unary { $value = Expr._PrefixExpr(loc($start), PrefixOp._Positive(tokenLoc($o)), $e.value); }
    | o=MINUS e=unary { $value = Expr._PrefixExpr(loc($start), PrefixOp._Negative(tokenLoc($o)), $e.value); }
    | o=INC e=unary { $value = Expr._PrefixExpr(loc($start), PrefixOp._PrefixInc(tokenLoc($o)), $e.value); }
    | o=DEC e=unary { $value = Expr._PrefixExpr(loc($start), PrefixOp._PrefixDec(tokenLoc($o)), $e.value); }
    | u=unaryNotPlusMinus { $value = $u.value; }
    ;

unaryNotPlusMinus returns [Expr value]
    : o=BANG e=unary { $value = Expr._PrefixExpr(loc($start), PrefixOp._Not(tokenLoc($o)), $e.value); }
    | o=TILDE e=unary { $value = Expr._PrefixExpr(loc($start), PrefixOp._BitwiseComplement(tokenLoc($o)), $e.value); }
    | (LPAREN typeRef RPAREN castFollow) => LPAREN t=typeRef RPAREN e=unary
      { $value = Expr._PrefixExpr(loc($start), PrefixOp._Cast(loc($start), $t.value), $e.value); }
    | p=postfix { $value = $p.value; }
    ;

castFollow
    : IDENTIFIER | LPAREN | BANG | TILDE | THIS | SUPER | NEW | TRIGGER | SOQL | SOSL | NULL | TRUE | FALSE
    | STRING_LITERAL | INTEGER_LITERAL | LONG_LITERAL | DOUBLE_LITERAL | DECIMAL_LITERAL
    ;

postfix returns [Expr value]
@init {
    Chain chain = new Chain(input.LT(1));
}
    : primary[chain]
      ( DOT n=dotIdentifier { chain.name($n.value); }
      | a=arguments { chain.call($a.value, $a.start); }
      | { chain.get(); } LBRACK i=expression RBRACK { chain.index($i.value); }
      )*
      { $value = chain.get(); }
      ( o=INC { $value = Expr._PostfixExpr(loc($start), $value, PostfixOp._PostfixInc(tokenLoc($o))); }
      | o=DEC { $value = Expr._PostfixExpr(loc($start), $value, PostfixOp._PostfixDec(tokenLoc($o))); }
      )?
    ;

primary[Chain chain]
    : (typeRef DOT CLASS) => t=typeRef DOT CLASS { chain.base(Expr._ClassRefExpr(loc($start), $t.value)); }
    | { isPackageVersion() }?=> p=packageVersion { chain.base($p.value); }
    | { isJava() }?=> j=javaExpression { chain.base($j.value); }
    | TRIGGER DOT ( v=NEW | v=IDENTIFIER ) { chain.base(Expr._TriggerVariableExpr(loc($start), id($v))); }
    | THIS
      ( (LPAREN) => a=arguments { chain.base(Expr._ThisMethodCallExpr(loc($start), $a.value)); }
      | { chain.base(Expr._ThisVariableExpr(loc($start))); }
      )
    | SUPER
      ( (LPAREN) => a=arguments { chain.base(Expr._SuperMethodCallExpr(loc($start), $a.value)); }
      | { chain.base(Expr._SuperVariableExpr(loc($start))); }
      )
    | l=literal { chain.base(Expr._LiteralExpr($l.value)); }
    | LPAREN e=expression RPAREN { chain.base(Expr._NestedExpr(loc($start), $e.value)); }
    | NEW c=creator { chain.base(Expr._NewExpr(loc($start), $c.value)); }
    | q=( SOQL | SOSL ) { chain.base(query($q)); }
    | n=identifier { chain.name($n.value); }
    ;

literal returns [Literal value]
    : t=( INTEGER_LITERAL | LONG_LITERAL | DOUBLE_LITERAL | DECIMAL_LITERAL | STRING_LITERAL ) { $value = literal($t); }
    | TRUE { $value = Literal._TrueLiteral(loc($start)); }
    | FALSE { $value = Literal._FalseLiteral(loc($start)); }
    | NULL { $value = Literal._NullLiteral(loc($start)); }
    ;

packageVersion returns [Expr value]
    : IDENTIFIER DOT IDENTIFIER DOT
      ( r=IDENTIFIER { $value = Expr._PackageVersionExpr(loc($start), VersionRef._RequestVersion(tokenLoc($r), id($r))); }
      | d=DECIMAL_LITERAL
        {
            String[] parts = $d.text.split("\\.");
            int major = 0;
            int minor = 0;
            try {
                major = Integer.parseInt(parts[0]);
                minor = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                addError($d, "Invalid package version '" + $d.text + "'.");
            }
            $value = Expr._PackageVersionExpr(loc($start), VersionRef._StructuredVersion(tokenLoc($d), major, minor));
        }
      )
    ;

javaExpression returns [Expr value]
@init {
    List<Identifier> names = new ArrayList<Identifier>();
}
    : IDENTIFIER COLON n=identifier { names.add($n.value); } ( options { greedy = true; } : DOT n=identifier { names.add($n.value); } )*
      ( (LPAREN) => a=arguments { $value = Expr._JavaMethodCallExpr(loc($start), names, $a.value); }
      | { $value = Expr._JavaVariableExpr(loc($start), names); }
      )
    ;

arguments returns [GroupedList<Expr> value]
@init {
    List<Expr> values = new ArrayList<Expr>();
}
    : LPAREN ( e=expression { values.add($e.value); } ( COMMA e=expression { values.add($e.value); } )* )? RPAREN
      { $value = GroupedList._GroupedList(loc($start), values); }
    ;

creator returns [ObjectCreator value]
@init {
    List<TypeRef> types = new ArrayList<TypeRef>();
}
    : t=classTypeRef { types.add($t.value); }
      ( LBRACK
        ( RBRACK v=braceValues
          {
              if (!$v.pairs.isEmpty()) {
                  addError($v.start, "Unexpected token '=>'.");
              }
              $value = ObjectCreator._ListLiteralCreator(loc($start), types, GroupedList._GroupedList($v.loc, $v.values));
          }
        | e=expression RBRACK { $value = ObjectCreator._ListInitCreator(loc($start), types, some($e.value)); }
        )
      | (LPAREN identifier ASSIGN) => n=nameValues { $value = ObjectCreator._NameValueCreator(loc($start), $t.value, $n.value); }
      | a=arguments { $value = initCreator(loc($start), $t.value, $a.value, $a.start); }
      | v=braceValues { $value = literalCreator(loc($start), $t.value, $v.loc, $v.values, $v.pairs, $v.start); }
      )
    ;

braceValues returns [Loc loc, List<Expr> values, List<MapLiteralKeyValue> pairs]
@init {
    $values = new ArrayList<Expr>();
    $pairs = new ArrayList<MapLiteralKeyValue>();
}
    : LBRACE
      ( k=expression
        ( MAPSTO v=expression { $pairs.add(MapLiteralKeyValue._MapLiteralKeyValue(loc($k.start), $k.value, $v.value)); }
          ( COMMA k=expression MAPSTO v=expression { $pairs.add(MapLiteralKeyValue._MapLiteralKeyValue(loc($k.start), $k.value, $v.value)); } )*
        | { $values.add($k.value); } ( COMMA k=expression { $values.add($k.value); } )*
        )
      )?
      RBRACE
      { $loc = loc($start); }
    ;

nameValues returns [GroupedList<NameValueParameter> value]
@init {
    List<NameValueParameter> values = new ArrayList<NameValueParameter>();
}
    : LPAREN p=nameValue { values.add($p.value); } ( COMMA? p=nameValue { values.add($p.value); } )* RPAREN
      { $value = GroupedList._GroupedList(loc($start), values); }
    ;

nameValue returns [NameValueParameter value]
    : n=identifier ASSIGN e=expression
      { $value = NameValueParameter._NameValueParameter(loc($start), $n.value, $e.value); }
    ;
