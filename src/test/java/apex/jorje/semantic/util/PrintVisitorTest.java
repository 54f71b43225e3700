/*
 * Parses one statement as an anonymous block, takes its first member's expression and prints it
 * through the AST node built by AstNodeFactory. The casts require the input to be a single
 * expression statement; anything else throws ClassCastException.
 */
package apex.jorje.semantic.util;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.semantic.compiler.parser.ApexParserFactory;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * An expression prints back as its Apex text through PrintVisitor.
 */
public class PrintVisitorTest {
    private static String print(String statement) {
        CompilationUnit.AnonymousBlockUnit unit = (CompilationUnit.AnonymousBlockUnit) ApexParserFactory
            .get(ApexParser.Type.ANONYMOUS).parse(SourceFile.builder().setBody(statement).build()).unit;
        Stmnt.ExpressionStmnt stmnt = (Stmnt.ExpressionStmnt) ((BlockMember.StmntBlockMember) unit.members.values.get(0)).stmnt;
        // The statement's trailing semicolon is not printed: "x = -y;" prints as "x = -y".
        return AstNodeFactory.create(stmnt.expr).toString();
    }

    @Test
    public void expressionsPrintAsApex() {
        assertEquals("x = -y", print("x = -y;"));
        assertEquals("total = a.b", print("total = a.b;"));
        assertEquals("i++", print("i++;"));
        assertEquals("s = 'a'", print("s = 'a';"));
        // The grouping parentheses survive printing, so the output keeps the source's precedence.
        assertEquals("total = (x + y) * 2", print("total = (x + y) * 2;"));
        assertEquals("x += 1", print("x += 1;"));
        assertEquals("this.count = m.get(k)[0]", print("this.count = m.get(k)[0];"));
        // Covers a ternary whose condition mixes && with instanceof, and a class literal.
        assertEquals("z = b && o instanceof Box ? Box.class : null", print("z = b && o instanceof Box ? Box.class : null;"));
        // Nested generic type arguments print with ", " between them, and the initializer list
        // prints in braces.
        assertEquals("z = new List<Map<String, Integer>>{new Map<String, Integer>()}",
            print("z = new List<Map<String, Integer>>{new Map<String, Integer>()};"));
    }
}
