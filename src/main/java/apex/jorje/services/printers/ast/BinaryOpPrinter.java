/*
 * Maps each arithmetic, shift and bitwise binary operator to its Apex symbol, ignoring the
 * context. ExprPrinter puts a space on each side of the symbol for a BinaryExpr, and appends "="
 * to it for a compound assignment, so Addition also yields "+=" and LeftShift yields "<<=".
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BinaryOp;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class BinaryOpPrinter implements Printer<BinaryOp> {
    @Override
    public String print(BinaryOp x, PrintContext ctx) {
        // Every case returns a fixed string; no case reads the operator node's fields.
        return x.match(new BinaryOp.MatchBlock<String>() {
            @Override
            public String _case(BinaryOp.Addition x) {
                return "+";
            }

            @Override
            public String _case(BinaryOp.Subtraction x) {
                return "-";
            }

            @Override
            public String _case(BinaryOp.Multiplication x) {
                return "*";
            }

            @Override
            public String _case(BinaryOp.Division x) {
                return "/";
            }

            @Override
            public String _case(BinaryOp.LeftShift x) {
                return "<<";
            }

            @Override
            public String _case(BinaryOp.SignedRightShift x) {
                // The signed and unsigned right shifts are separate cases, written ">>" and ">>>",
                // so the printed text keeps which shift the source used.
                return ">>";
            }

            @Override
            public String _case(BinaryOp.UnsignedRightShift x) {
                return ">>>";
            }

            @Override
            public String _case(BinaryOp.BitwiseXor x) {
                return "^";
            }

            @Override
            public String _case(BinaryOp.BitwiseAnd x) {
                return "&";
            }

            @Override
            public String _case(BinaryOp.BitwiseOr x) {
                return "|";
            }
        });
    }
}
