/*
 * Builds AST nodes by hand and prints them through the PrinterFactory that PrinterUtil returns,
 * passing a fresh PrintContext to each call. The first test covers type references, a return
 * statement with a quoted literal, and a location. The second prints a query with two binds and
 * then reads what the printer stored in the context: the FROM entity and the bind expressions.
 */
package apex.jorje.services;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.JavaRef;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.Query;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.PrinterUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PrinterTest {
    /**
     * Every node shares one synthetic location; only the location test passes a RealLoc.
     */
    private static final Loc LOC = Loc._SyntheticLoc();
    private static final PrinterFactory FACTORY = PrinterUtil.get().getFactory();

    private static Identifier id(String value) {
        return Identifier._Identifier(LOC, value);
    }

    /**
     * A variable is an unqualified single-name path: no dotted prefix and one identifier.
     */
    private static Expr.VariableExpr variable(String name) {
        return Expr._VariableExpr(LOC, Optional.<DottedExpr>_None(), Collections.singletonList(id(name)));
    }

    private static TypeRef type(List<Identifier> name, TypeRef... arguments) {
        // With no arguments the type gets None, so "Id" prints without angle brackets. Otherwise
        // the arguments go in as a list.
        Optional<List<TypeRef>> typeArguments = arguments.length == 0
                ? Optional.<List<TypeRef>>_None()
                : Optional.<List<TypeRef>>_Some(Arrays.asList(arguments));
        return TypeRef._ClassTypeRef(LOC, name, typeArguments, Optional.<JavaRef>_None());
    }

    @Test
    public void printsTypesStatementsAndLocs() {
        TypeRef map = type(Arrays.asList(id("Map")), type(Arrays.asList(id("Id"))), type(Arrays.asList(id("Account"))));
        TypeRef list = type(Arrays.asList(id("List")), map);
        // Type arguments nest and are joined with ", ", giving List<Map<Id, Account>>.
        assertEquals("List<Map<Id, Account>>", PrinterUtil.print(list));
        // A qualified name prints dotted, and the array reference adds "[]" after it.
        assertEquals("Foo.Bar[]", PrinterUtil.print(TypeRef._ArrayTypeRef(LOC, type(Arrays.asList(id("Foo"), id("Bar"))))));

        Expr sum = Expr._BinaryExpr(LOC, variable("a"), BinaryOp._Addition(LOC),
                Expr._LiteralExpr(Literal._StringLiteral(LOC, "it's")));
        Stmnt ret = Stmnt._ReturnStmnt(LOC, Optional.<Expr>_Some(sum));
        // The single quote inside the literal is escaped with a backslash, since the Java text
        // "\\'" is a backslash followed by a quote.
        assertEquals("return a + 'it\\'s';", FACTORY.stmntPrinter().print(ret, new PrintContext()));

        assertEquals("line 3, column 7", FACTORY.loc().print(Loc._RealLoc(3, 7, 20, 25), new PrintContext()));
    }

    @Test
    public void rewritesQueryBinds() {
        Expr call = Expr._MethodCallExpr(LOC, Optional.<DottedExpr>_None(), Collections.singletonList(id("ids")),
                new GroupedList<Expr>(LOC, Collections.<Expr>emptyList()));
        FieldIdentifier account = FieldIdentifier._FieldIdentifier(LOC, null, id("Account"));
        // The query text is split around its binds, with the two expressions falling between three
        // pieces. The last piece is empty because the query ends on the second bind.
        Query query = Query._Query(LOC,
                Arrays.asList("SELECT Id FROM Account WHERE Name = :", " AND Id IN :", ""),
                Arrays.<Expr>asList(variable("name"), call), account, false, false);
        PrintContext ctx = new PrintContext();

        // A variable bind prints by its own name. The method-call bind prints as a generated name,
        // bind0, even though it is the second bind.
        assertEquals("SELECT Id FROM Account WHERE Name = :name AND Id IN :bind0",
                FACTORY.queryPrinter().print(query, ctx));
        // Printing also stores the FROM entity in the context.
        assertEquals("Account", ctx.getEntity().field.value);
        // The context holds both binds in order; entry 1 pairs the name bind0 with the original
        // call expression.
        assertEquals(2, ctx.getBindExprs().size());
        assertEquals("bind0", ctx.getBindExprs().get(1).name);
        assertEquals(call, ctx.getBindExprs().get(1).expr);
    }
}
