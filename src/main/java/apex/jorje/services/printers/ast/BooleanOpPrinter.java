/*
 * Maps each equality, ordering and logical operator to its Apex symbol, ignoring the context.
 * ExprPrinter writes a BooleanExpr as the left side, the symbol and the right side, each separated
 * by a single space.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BooleanOp;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class BooleanOpPrinter implements Printer<BooleanOp> {
    @Override
    public String print(BooleanOp x, PrintContext ctx) {
        return x.match(new BooleanOp.MatchBlock<String>() {
            @Override
            public String _case(BooleanOp.DoubleEqual x) {
                return "==";
            }

            @Override
            public String _case(BooleanOp.NotEqual x) {
                return "!=";
            }

            @Override
            public String _case(BooleanOp.AltNotEqual x) {
                // "<>" has its own case apart from "!=", so the printed text keeps the spelling
                // the source used.
                return "<>";
            }

            @Override
            public String _case(BooleanOp.TripleEqual x) {
                // The triple forms "===" and "!==" are separate cases from "==" and "!=" and are
                // never merged with them.
                return "===";
            }

            @Override
            public String _case(BooleanOp.NotTripleEqual x) {
                return "!==";
            }

            @Override
            public String _case(BooleanOp.LessThan x) {
                return "<";
            }

            @Override
            public String _case(BooleanOp.GreaterThan x) {
                return ">";
            }

            @Override
            public String _case(BooleanOp.LessThanEqual x) {
                return "<=";
            }

            @Override
            public String _case(BooleanOp.GreaterThanEqual x) {
                return ">=";
            }

            @Override
            public String _case(BooleanOp.AndAnd x) {
                // The logical and and or operators are boolean operators here too, so "a && b" is
                // printed on the BooleanExpr path, not the BinaryExpr one.
                return "&&";
            }

            @Override
            public String _case(BooleanOp.OrOr x) {
                return "||";
            }
        });
    }
}
