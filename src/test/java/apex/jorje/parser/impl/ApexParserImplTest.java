/*
 * Parses Apex source through the parser factory and checks the resulting tree by node class names,
 * child structure, source locations and reported errors. Small helpers unwrap nodes with
 * assertions: cast and some fail the test with a message instead of throwing a cast error, kinds
 * turns node lists into lists of class names, and methodBody and right reach into a class's method
 * body and an assignment's right side. The tests cover classes, triggers, anonymous blocks,
 * expression precedence and SOQL bind splitting. They also cover error recovery, which yields an
 * invalid unit plus located messages rather than an exception.
 */
package apex.jorje.parser.impl;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerAction;
import apex.jorje.data.ast.TriggerWhen;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.semantic.compiler.parser.ApexParserFactory;
import apex.jorje.semantic.compiler.parser.ParserOutput;
import apex.jorje.services.exception.ParseException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ApexParserImplTest {
    /**
     * Builds a source file that holds only the given body and parses it with the parser for the
     * given kind. The tests give NAMED a class or trigger declaration and give ANONYMOUS loose
     * statements and members.
     */
    private static ParserOutput parse(ApexParser.Type type, String body) {
        return ApexParserFactory.get(type).parse(SourceFile.builder().setBody(body).build());
    }

    /**
     * Checks the runtime type before casting, so a wrong node kind fails with a message naming the
     * expected class and the actual value. A null value also fails, because isInstance is false
     * for null.
     */
    private static <T> T cast(Class<T> type, Object value) {
        assertTrue("expected " + type.getSimpleName() + " but was " + value, type.isInstance(value));
        return type.cast(value);
    }

    /**
     * Unwraps an optional that the test expects to be present, and a None fails through cast. The
     * unchecked cast is needed because Some.class carries no type argument.
     */
    @SuppressWarnings("unchecked")
    private static <T> T some(Optional<T> value) {
        return ((Optional.Some<T>) cast(Optional.Some.class, value)).value;
    }

    /**
     * Maps each node to its simple class name, so a whole list of children, order included, can be
     * checked in one assertion.
     */
    private static List<String> kinds(List<?> nodes) {
        List<String> kinds = new ArrayList<String>();
        for (Object node : nodes) {
            kinds.add(node.getClass().getSimpleName());
        }
        return kinds;
    }

    /**
     * Expects a class declaration whose member at the given index is a method with a block body,
     * and returns that block's statements. Any other shape fails the test through cast.
     */
    private static List<Stmnt> methodBody(ParserOutput out, int member) {
        ClassDecl decl = cast(CompilationUnit.ClassDeclUnit.class, out.unit).body;
        BlockMember.MethodMember method = cast(BlockMember.MethodMember.class, decl.members.values.get(member));
        return cast(Stmnt.BlockStmnt.class, some(method.methodDecl.stmnt)).stmnts.values;
    }

    /**
     * Expects an expression statement that wraps an assignment, as in x = ...;, and returns the
     * assigned expression.
     */
    private static Expr right(Stmnt stmnt) {
        return cast(Expr.AssignmentExpr.class, cast(Stmnt.ExpressionStmnt.class, stmnt).expr).right;
    }

    @Test
    public void parsesEveryDeclarationAndStatement() {
        // Puts one example of each declaration and statement form into a single class. The offsets
        // asserted below count from the start of this string, and each newline counts as one
        // character.
        ParserOutput out = parse(ApexParser.Type.NAMED,
            "@IsTest(SeeAllData=true description='d')\n"
                + "public with sharing class Foo<T> extends Bar implements Baz {\n"
                + "    private static final Integer MAX = 10, MIN;\n"
                + "    public String name { get; private set; }\n"
                + "    static { MIN = 0; }\n"
                + "    { name = 'x'; }\n"
                + "    public Foo(Integer a) { this(a, 2); }\n"
                + "    public virtual void run(final String s) {\n"
                + "        Integer i = 0;\n"
                + "        if (i == 0) { i++; } else if (i > 1) i--; else { return; }\n"
                + "        for (Integer j = 0; j < 10; j++) { continue; }\n"
                + "        for (Account a : accounts) { break; }\n"
                + "        while (true) { }\n"
                + "        do { i += 1; } while (i < 5);\n"
                + "        try { throw new MyException('bad'); } catch (MyException e) { } finally { }\n"
                + "        insert accs; update accs; delete accs; undelete accs;\n"
                + "        upsert accs Account.External__c;\n"
                + "        merge master dup;\n"
                + "        System.runAs(u) { i = 1; }\n"
                + "        switch on i { when 1, 2 { } when else { } }\n"
                + "        return;\n"
                + "    }\n"
                + "    public enum Color { RED, GREEN }\n"
                + "    interface Inner { void m(); }\n"
                + "    without sharing class InnerC { }\n"
                + "}");
        // Comparing with an empty list makes a failure print every parse error found.
        assertEquals(new ArrayList<ParseException>(), out.parser.getParseErrors());

        ClassDecl decl = cast(CompilationUnit.ClassDeclUnit.class, out.unit).body;
        assertEquals("Foo", decl.name.value);
        assertEquals(Loc._RealLoc(2, 27, 67, 70), decl.name.loc);
        assertEquals(Arrays.asList("Annotation", "PublicModifier", "WithSharingModifier"), kinds(decl.modifiers));
        Modifier.Annotation annotation = (Modifier.Annotation) decl.modifiers.get(0);
        // The two annotation pairs are separated by a space, not a comma, yet they still parse as
        // two key-value parameters.
        assertEquals(Arrays.asList("AnnotationKeyValue", "AnnotationKeyValue"), kinds(annotation.parameters));
        assertEquals("T", some(decl.formalTypeArguments).values.get(0).value);
        assertEquals("Bar", cast(TypeRef.ClassTypeRef.class, some(decl.superClass)).className.get(0).value);
        assertEquals(1, decl.interfaces.size());
        // Members come in declaration order. The static and instance initializer blocks are
        // distinct kinds, and the constructor is a MethodMember just like run.
        assertEquals(Arrays.asList("FieldMember", "PropertyMember", "StaticStmntBlockMember", "StmntBlockMember",
            "MethodMember", "MethodMember", "InnerEnumMember", "InnerInterfaceMember", "InnerClassMember"),
            kinds(decl.members.values));

        BlockMember.FieldMember field = (BlockMember.FieldMember) decl.members.values.get(0);
        // One field member holds both declarators: MAX with an initializer and MIN without one.
        assertEquals(2, field.variableDecls.decls.size());
        BlockMember.PropertyMember property = (BlockMember.PropertyMember) decl.members.values.get(1);
        assertTrue(property.propertyDecl.getter instanceof Optional.Some);
        // The setter is present and carries its own modifier, the private in private set.
        assertTrue(some(property.propertyDecl.setter).modifier instanceof Optional.Some);
        BlockMember.MethodMember constructor = (BlockMember.MethodMember) decl.members.values.get(4);
        // A constructor is a method whose return type is absent, which is what sets it apart from
        // run.
        assertTrue(constructor.methodDecl.type instanceof Optional.None);
        List<Stmnt> constructorBody = cast(Stmnt.BlockStmnt.class, some(constructor.methodDecl.stmnt)).stmnts.values;
        // The call this(a, 2) parses as its own expression kind, not as a plain method call.
        cast(Expr.ThisMethodCallExpr.class, cast(Stmnt.ExpressionStmnt.class, constructorBody.get(0)).expr);

        // Index 5 is run, following the member order asserted above.
        List<Stmnt> body = methodBody(out, 5);
        // The four DML keywords on one source line give four separate statements, and the if /
        // else if / else chain gives a single IfElseBlock.
        assertEquals(Arrays.asList("VariableDeclStmnt", "IfElseBlock", "ForLoop", "ForLoop", "WhileLoop", "DoLoop",
            "TryCatchFinallyBlock", "DmlInsertStmnt", "DmlUpdateStmnt", "DmlDeleteStmnt", "DmlUndeleteStmnt",
            "DmlUpsertStmnt", "DmlMergeStmnt", "RunAsBlock", "SwitchStatement", "ReturnStmnt"), kinds(body));
        Stmnt.IfElseBlock ifElse = (Stmnt.IfElseBlock) body.get(1);
        // The else if adds a second if block instead of nesting another IfElseBlock, and the final
        // else is held apart in elseBlock.
        assertEquals(2, ifElse.ifBlocks.size());
        assertTrue(ifElse.elseBlock instanceof Optional.Some);
        // Both loops are ForLoop nodes; only their control tells the three-part form apart from
        // the for-each form.
        cast(ForControl.CStyleForControl.class, ((Stmnt.ForLoop) body.get(2)).forControl);
        cast(ForControl.EnhancedForControl.class, ((Stmnt.ForLoop) body.get(3)).forControl);
        // The span is 58 characters long and covers the whole chain, from if to the closing brace
        // of the final else.
        assertEquals(Loc._RealLoc(10, 9, 359, 417), ((Stmnt.IfElseBlock) body.get(1)).loc);
        // The external id in Account.External__c keeps the part after the dot as its field.
        assertEquals("External__c", some(((Stmnt.DmlUpsertStmnt) body.get(11)).id).field.value);
        // when 1, 2 gives one block rather than one block per value, and when else becomes
        // ElseWhen.
        assertEquals(Arrays.asList("ValueWhen", "ElseWhen"), kinds(((Stmnt.SwitchStatement) body.get(14)).whenBlocks));
    }

    @Test
    public void buildsExpressionsWithJavaPrecedence() {
        // Every line except the List declaration assigns to x, so right() reaches the expression
        // under test. Statement indices below follow line order.
        ParserOutput out = parse(ApexParser.Type.NAMED,
            "class E {\n"
                + "    void m() {\n"
                + "        x = a + b * c;\n"
                + "        x = a || b && c == d;\n"
                + "        x = c ? a : b << 2 >> 1;\n"
                + "        x = (Integer) o.size() - -1;\n"
                + "        x = a.b(1).c[2].d;\n"
                + "        List<List<Integer>> l = new List<List<Integer>>{ new List<Integer>() };\n"
                + "        x = new Map<String, Integer>{ 'a' => 1L };\n"
                + "        x = new Account(Name = 'n\\'s');\n"
                + "        x = [SELECT Id FROM Account WHERE Name = :name.trim()];\n"
                + "        x = Trigger.new;\n"
                + "        x = Foo.class;\n"
                + "        x = 1.5 + 2.5d;\n"
                + "    }\n"
                + "}");
        assertEquals(new ArrayList<ParseException>(), out.parser.getParseErrors());
        List<Stmnt> body = methodBody(out, 0);

        // Multiplication binds tighter than addition, so a + b * c parses as a + (b * c), with the
        // product as the addition's right child.
        Expr.BinaryExpr sum = cast(Expr.BinaryExpr.class, right(body.get(0)));
        cast(BinaryOp.Addition.class, sum.op);
        cast(BinaryOp.Multiplication.class, cast(Expr.BinaryExpr.class, sum.right).op);
        // The span starts at a, in column 13 after eight spaces and x = , and covers the 9
        // characters of a + b * c.
        assertEquals(Loc._RealLoc(3, 13, 37, 46), sum.loc);

        // || binds loosest, then &&, then ==, so the tree nests to the right as a || (b && (c ==
        // d)). Logical and comparison operators build BooleanExpr, not BinaryExpr.
        Expr.BooleanExpr or = cast(Expr.BooleanExpr.class, right(body.get(1)));
        cast(BooleanOp.OrOr.class, or.op);
        Expr.BooleanExpr and = cast(Expr.BooleanExpr.class, or.right);
        cast(BooleanOp.AndAnd.class, and.op);
        cast(BooleanOp.DoubleEqual.class, cast(Expr.BooleanExpr.class, and.right).op);

        // Shifts bind tighter than ?: and group to the left, so the false branch is (b << 2) >> 1.
        Expr.TernaryExpr ternary = cast(Expr.TernaryExpr.class, right(body.get(2)));
        Expr.BinaryExpr shift = cast(Expr.BinaryExpr.class, ternary.falseExpr);
        cast(BinaryOp.SignedRightShift.class, shift.op);
        cast(BinaryOp.LeftShift.class, cast(Expr.BinaryExpr.class, shift.left).op);

        // The cast applies to o.size() before the subtraction, and - -1 is a subtraction of
        // negated 1, not a decrement.
        Expr.BinaryExpr difference = cast(Expr.BinaryExpr.class, right(body.get(3)));
        Expr.PrefixExpr castExpr = cast(Expr.PrefixExpr.class, difference.left);
        cast(PrefixOp.Cast.class, castExpr.op);
        // The dotted call o.size() is one MethodCallExpr whose names list holds both identifiers.
        assertEquals(Arrays.asList("o", "size"), names(cast(Expr.MethodCallExpr.class, castExpr.expr).names));
        cast(PrefixOp.Negative.class, cast(Expr.PrefixExpr.class, difference.right).op);

        // Chains are built from the right. The outer node is d, whose dottedExpr is the index
        // c[2], and the base c has a.b(1) as its own dottedExpr.
        Expr.VariableExpr chain = cast(Expr.VariableExpr.class, right(body.get(4)));
        assertEquals(Arrays.asList("d"), names(chain.names));
        Expr.ArrayExpr array = cast(Expr.ArrayExpr.class, some(chain.dottedExpr).expr);
        Expr.VariableExpr c = cast(Expr.VariableExpr.class, array.expr);
        assertEquals(Arrays.asList("c"), names(c.names));
        // c's location starts at a, in column 13, and spans the 8 characters of a.b(1).c, so it
        // covers the chain up to that point.
        assertEquals(Loc._RealLoc(7, 13, 160, 168), c.loc);
        Expr.MethodCallExpr call = cast(Expr.MethodCallExpr.class, some(c.dottedExpr).expr);
        assertEquals(Arrays.asList("a", "b"), names(call.names));
        // a.b(1) is one call node that holds both names and its single argument.
        assertEquals(1, call.inputParameters.values.size());

        // The closing >> of the nested generic is read as two closing brackets, not as a shift, so
        // the type arguments nest two deep.
        Stmnt.VariableDeclStmnt decl = cast(Stmnt.VariableDeclStmnt.class, body.get(5));
        TypeRef.ClassTypeRef listType = cast(TypeRef.ClassTypeRef.class, decl.variableDecls.type);
        TypeRef.ClassTypeRef inner = cast(TypeRef.ClassTypeRef.class, some(listType.typeArguments).get(0));
        assertEquals("Integer", cast(TypeRef.ClassTypeRef.class, some(inner.typeArguments).get(0)).className.get(0).value);
        // The list literal's only element is a constructor call with empty parentheses, which uses
        // a different creator kind.
        Expr.NewExpr newList = cast(Expr.NewExpr.class, some(decl.variableDecls.decls.get(0).assignment));
        ObjectCreator.ListLiteralCreator literal = cast(ObjectCreator.ListLiteralCreator.class, newList.creator);
        cast(ObjectCreator.ListInitCreator.class, cast(Expr.NewExpr.class, literal.values.values.get(0)).creator);

        // A map literal records both its key type and its value type, and 1L parses as a Long
        // literal.
        ObjectCreator.MapLiteralCreator map = cast(ObjectCreator.MapLiteralCreator.class,
            cast(Expr.NewExpr.class, right(body.get(6))).creator);
        assertEquals(2, map.types.size());
        Literal.LongLiteral one = cast(Literal.LongLiteral.class,
            cast(Expr.LiteralExpr.class, map.pairs.values.get(0).value).literal);
        assertEquals(Long.valueOf(1), one.literal);

        ObjectCreator.NameValueCreator account = cast(ObjectCreator.NameValueCreator.class,
            cast(Expr.NewExpr.class, right(body.get(7))).creator);
        // The stored literal is unescaped: the Apex source 'n\'s' gives n's.
        assertEquals("n's", cast(Literal.StringLiteral.class,
            cast(Expr.LiteralExpr.class, account.keyValues.values.get(0).value).literal).literal);

        Expr.SoqlExpr soql = cast(Expr.SoqlExpr.class, right(body.get(8)));
        // rawQuery keeps the brackets. text holds the pieces around each bind, so a single bind at
        // the very end gives two pieces, the second one empty.
        assertEquals("[SELECT Id FROM Account WHERE Name = :name.trim()]", soql.rawQuery);
        assertEquals(Arrays.asList("SELECT Id FROM Account WHERE Name = :", ""), soql.query.text);
        // The bind after the colon is parsed as an ordinary expression, here a method call.
        cast(Expr.MethodCallExpr.class, soql.query.binds.get(0));
        assertEquals("Account", soql.query.from.field.value);

        // Trigger.new gets its own node kind, whose variable is new.
        assertEquals("new", cast(Expr.TriggerVariableExpr.class, right(body.get(9))).variable.value);
        cast(Expr.ClassRefExpr.class, right(body.get(10)));
        Expr.BinaryExpr numbers = cast(Expr.BinaryExpr.class, right(body.get(11)));
        // An unsuffixed 1.5 is a decimal literal, while 2.5d is a double.
        cast(Literal.DecimalLiteral.class, cast(Expr.LiteralExpr.class, numbers.left).literal);
        cast(Literal.DoubleLiteral.class, cast(Expr.LiteralExpr.class, numbers.right).literal);
    }

    /**
     * Collects identifier text in order so that dotted name lists can be compared as strings.
     */
    private static List<String> names(List<apex.jorje.data.ast.Identifier> identifiers) {
        List<String> names = new ArrayList<String>();
        for (apex.jorje.data.ast.Identifier identifier : identifiers) {
            names.add(identifier.value);
        }
        return names;
    }

    @Test
    public void parsesTrigger() {
        ParserOutput out = parse(ApexParser.Type.NAMED,
            "trigger AccTrigger on Account (before insert, after update) {\n"
                + "    for (Account a : Trigger.new) { a.Name = 'x'; }\n"
                + "}");
        assertEquals(new ArrayList<ParseException>(), out.parser.getParseErrors());
        CompilationUnit.TriggerDeclUnit trigger = cast(CompilationUnit.TriggerDeclUnit.class, out.unit);
        assertEquals("AccTrigger", trigger.name.value);
        assertEquals("Account", trigger.target.value);
        // Each when-action pair in the parentheses becomes one usage, in source order, with its
        // timing and its action held separately.
        assertEquals(2, trigger.usages.values.size());
        cast(TriggerWhen.TriggerBefore.class, trigger.usages.values.get(0).when);
        cast(TriggerAction.TriggerInsert.class, trigger.usages.values.get(0).action);
        cast(TriggerWhen.TriggerAfter.class, trigger.usages.values.get(1).when);
        cast(TriggerAction.TriggerUpdate.class, trigger.usages.values.get(1).action);
        // The trigger body's statements become statement members, as in an anonymous block.
        BlockMember.StmntBlockMember member = cast(BlockMember.StmntBlockMember.class, trigger.members.values.get(0));
        cast(Stmnt.ForLoop.class, member.stmnt);
        assertEquals(Loc._RealLoc(1, 1, 0, 115), trigger.loc);
    }

    @Test
    public void parsesAnonymousBlock() {
        // Statements, a method and a class are mixed at top level, and the trailing spaces are
        // accepted.
        ParserOutput out = parse(ApexParser.Type.ANONYMOUS,
            "  Integer i = 1;\n"
                + "void helper() { }\n"
                + "class Local { }\n"
                + "helper(); for (i : l) { }  ");
        assertEquals(new ArrayList<ParseException>(), out.parser.getParseErrors());
        CompilationUnit.AnonymousBlockUnit unit = cast(CompilationUnit.AnonymousBlockUnit.class, out.unit);
        // Each top-level statement is its own member, so the two statements on the last line give
        // two StmntBlockMembers.
        assertEquals(Arrays.asList("StmntBlockMember", "MethodMember", "InnerClassMember", "StmntBlockMember",
            "StmntBlockMember"), kinds(unit.members.values));
        BlockMember.StmntBlockMember first = (BlockMember.StmntBlockMember) unit.members.values.get(0);
        cast(Stmnt.VariableDeclStmnt.class, first.stmnt);
        // The leading spaces are not part of the location: the declaration starts at column 3,
        // offset 2, and its 14 characters end at offset 16.
        assertEquals(Loc._RealLoc(1, 3, 2, 16), first.loc);
    }

    @Test
    public void soqlBindsAfterAWordButNotInADateTime() {
        // IN:ids binds ids even though no space comes before the colon, while the colons inside
        // the date-time literal stay query text.
        ParserOutput out = parse(ApexParser.Type.ANONYMOUS,
            "x = [SELECT Id FROM Account WHERE Id IN:ids AND CreatedDate > 2020-01-01T10:00:00Z];");
        CompilationUnit.AnonymousBlockUnit unit = cast(CompilationUnit.AnonymousBlockUnit.class, out.unit);
        Expr.SoqlExpr soql = cast(Expr.SoqlExpr.class,
            right(((BlockMember.StmntBlockMember) unit.members.values.get(0)).stmnt));
        // With one bind there are two text pieces: the query up to the colon, with the colon kept,
        // and everything after ids.
        assertEquals(Arrays.asList("SELECT Id FROM Account WHERE Id IN:", " AND CreatedDate > 2020-01-01T10:00:00Z"),
            soql.query.text);
        assertEquals("ids", cast(Expr.VariableExpr.class, soql.query.binds.get(0)).names.get(0).value);
    }

    @Test
    public void reportsLocatedSyntaxErrorsWithoutThrowing() {
        // The source has three faults: a declaration with no initializer, a missing semicolon and
        // a character outside the language.
        ParserOutput out = parse(ApexParser.Type.NAMED,
            "public class Bad {\n"
                + "    void m() {\n"
                + "        Integer x = ;\n"
                + "        z = 2\n"
                + "    }\n"
                + "    void ok() { return # 1; }\n"
                + "}");
        List<ParseException> errors = out.parser.getParseErrors();
        // Parsing goes on after each error, so all three are collected instead of stopping at the
        // first.
        assertEquals(3, errors.size());
        // The ';' in column 21 is unexpected because an expression must follow =.
        assertEquals(Loc._RealLoc(3, 21, 54, 55), errors.get(0).getLoc());
        assertEquals("Unexpected token ';'.", errors.get(0).getError());
        assertEquals(Loc._RealLoc(5, 5, 74, 75), errors.get(1).getLoc());
        assertEquals("Missing ';' at '}'.", errors.get(1).getError());
        assertEquals(Loc._RealLoc(6, 24, 99, 100), errors.get(2).getLoc());
        assertEquals("Invalid character '#'.", errors.get(2).getError());
        // When errors occur the unit becomes an InvalidDeclUnit, not a partial class declaration.
        cast(CompilationUnit.InvalidDeclUnit.class, out.unit);

        // Anonymous parsing fails the same way without throwing, here because of an unclosed
        // parenthesis.
        ParserOutput anonymous = parse(ApexParser.Type.ANONYMOUS, "Integer i = (1;");
        assertFalse(anonymous.parser.getParseErrors().isEmpty());
        cast(CompilationUnit.InvalidDeclUnit.class, anonymous.unit);
    }
}
