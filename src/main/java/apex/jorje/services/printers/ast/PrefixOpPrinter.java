/*
 * Maps each prefix operator kind to its source token through a match block. Only the cast case
 * needs more than a constant, because it prints its target type with a nested type printer.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.PrefixOp;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints the operator alone; a cast prints as (Type).
 */
public class PrefixOpPrinter implements Printer<PrefixOp> {
    /**
     * One instance serves every call and prints the cast's target type, so a cast to List<Integer>
     * gives (List<Integer>).
     */
    private final Printer<TypeRef> typeRefPrinter = new TypeRefPrinter();

    @Override
    public String print(PrefixOp x, final PrintContext ctx) {
        return x.match(new PrefixOp.MatchBlock<String>() {
            @Override
            public String _case(PrefixOp.Positive x) {
                return "+";
            }

            @Override
            public String _case(PrefixOp.Negative x) {
                return "-";
            }

            @Override
            public String _case(PrefixOp.Not x) {
                return "!";
            }

            @Override
            public String _case(PrefixOp.BitwiseComplement x) {
                return "~";
            }

            @Override
            public String _case(PrefixOp.PrefixInc x) {
                return "++";
            }

            @Override
            public String _case(PrefixOp.PrefixDec x) {
                return "--";
            }

            @Override
            public String _case(PrefixOp.Cast x) {
                return "(" + typeRefPrinter.print(x.type, ctx) + ")";
            }
        });
    }
}
