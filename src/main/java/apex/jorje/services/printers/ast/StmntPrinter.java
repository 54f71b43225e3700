/*
 * Renders a statement node as one line of Apex source by matching on its kind. The expressions
 * inside return, expression and throw statements are printed by an ExprPrinter, and every other
 * kind falls through to a default that throws.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints the simple statements, each ending in ";". Statements with blocks are not printed.
 */
public class StmntPrinter implements Printer<Stmnt> {
    /**
     * One instance serves every call, and each call passes it the context this printer was given.
     */
    private final Printer<Expr> exprPrinter = new ExprPrinter();

    @Override
    public String print(Stmnt x, final PrintContext ctx) {
        return x.match(new Stmnt.MatchBlockWithDefault<String>() {
            @Override
            public String _case(Stmnt.ReturnStmnt x) {
                // An empty optional means a bare return, so the Some cast runs only when an
                // expression is present: return x prints as return x; and a bare return as
                // return;.
                return x.expr instanceof Optional.Some
                        ? "return " + exprPrinter.print(((Optional.Some<Expr>) x.expr).value, ctx) + ";"
                        : "return;";
            }

            @Override
            public String _case(Stmnt.ExpressionStmnt x) {
                return exprPrinter.print(x.expr, ctx) + ";";
            }

            @Override
            public String _case(Stmnt.ThrowStmnt x) {
                return "throw " + exprPrinter.print(x.expr, ctx) + ";";
            }

            @Override
            public String _case(Stmnt.BreakStmnt x) {
                return "break;";
            }

            @Override
            public String _case(Stmnt.ContinueStmnt x) {
                return "continue;";
            }

            @Override
            protected String _default(Stmnt x) {
                // Loops, blocks, DML statements and other unlisted kinds end here, and the message
                // names the node class, for example Cannot print ForLoop.
                throw new UnsupportedOperationException("Cannot print " + x.getClass().getSimpleName());
            }
        });
    }
}
