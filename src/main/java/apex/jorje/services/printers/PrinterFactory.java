/*
 * Hands out one printer for each kind of parse tree piece the compiler prints. The loc,
 * identifier, dotted-identifier and field-identifier printers are static constants shared by every
 * factory. The operator, statement, literal, version-ref and expression printers are created once
 * per factory instance. Query and search printing goes to QueryPrinter's shared printers, which
 * add binds to the list in the PrintContext they are given, so a context reused across queries
 * accumulates the binds of each.
 */
package apex.jorje.services.printers;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VersionRef;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.Search;
import apex.jorje.services.printers.ast.BinaryOpPrinter;
import apex.jorje.services.printers.ast.BooleanOpPrinter;
import apex.jorje.services.printers.ast.ExprPrinter;
import apex.jorje.services.printers.ast.LiteralPrinter;
import apex.jorje.services.printers.ast.PrefixOpPrinter;
import apex.jorje.services.printers.ast.StmntPrinter;
import apex.jorje.services.printers.ast.VersionRefPrinter;

/**
 * The printers for the parse tree pieces the compiler prints.
 */
public class PrinterFactory {
    /**
     * Matches on the two kinds of Loc and ignores the context. A real loc gives its line and
     * column; a synthetic loc, which has no source position, prints as "no location".
     */
    private static final Printer<Loc> LOC = new Printer<Loc>() {
        @Override
        public String print(Loc x, PrintContext ctx) {
            return x.match(new Loc.MatchBlock<String>() {
                @Override
                public String _case(Loc.RealLoc x) {
                    return "line " + x.line + ", column " + x.column;
                }

                @Override
                public String _case(Loc.SyntheticLoc x) {
                    return "no location";
                }
            });
        }
    };

    /**
     * Writes the identifier's stored value exactly as held, with no quoting or case change; the
     * context is unused.
     */
    private static final Printer<Identifier> IDENTIFIER = new Printer<Identifier>() {
        @Override
        public String print(Identifier x, PrintContext ctx) {
            return x.value;
        }
    };

    /**
     * Empty before and after strings mean the names come out bare: the identifiers System and
     * debug print as "System.debug", and an empty list prints "".
     */
    private static final Printer<Iterable<Identifier>> DOTTED_IDENTIFIER = ListPrinter.create(IDENTIFIER, ".", "", "");

    private static final Printer<FieldIdentifier> FIELD_IDENTIFIER = new Printer<FieldIdentifier>() {
        @Override
        public String print(FieldIdentifier x, PrintContext ctx) {
            // A field with no entity prints as just the field name; with an entity it prints as
            // entity, then ".", then field.
            return x.entity == null ? x.field.value : x.entity.value + "." + x.field.value;
        }
    };

    /**
     * These instances belong to this factory; ExprPrinter builds its own operator, literal and
     * version-ref printers, so it does not use the ones here.
     */
    private final Printer<PrefixOp> prefixOpPrinter = new PrefixOpPrinter();
    private final Printer<Stmnt> stmntPrinter = new StmntPrinter();
    private final Printer<Literal> literalPrinter = new LiteralPrinter();
    private final Printer<BinaryOp> binaryOpPrinter = new BinaryOpPrinter();
    private final Printer<BooleanOp> booleanOpPrinter = new BooleanOpPrinter();
    private final Printer<VersionRef> versionRefPrinter = new VersionRefPrinter();
    private final Printer<Expr> exprPrinter = new ExprPrinter();

    /**
     * A real loc prints as "line L, column C".
     */
    public Printer<Loc> loc() {
        return LOC;
    }

    public Printer<Identifier> identifierPrinter() {
        return IDENTIFIER;
    }

    /**
     * The names joined with ".".
     */
    public Printer<Iterable<Identifier>> dottedIdentifier() {
        return DOTTED_IDENTIFIER;
    }

    public Printer<PrefixOp> prefixOpPrinter() {
        return prefixOpPrinter;
    }

    public Printer<FieldIdentifier> fieldIdentifierPrinter() {
        return FIELD_IDENTIFIER;
    }

    /**
     * Returns the query text with each bind written as :name. Fills the context with the binds,
     * the entity after FROM and the count and aggregate flags.
     */
    public Printer<Query> queryPrinter() {
        // Returns the same static instance on every call and from every factory.
        return QueryPrinter.QUERY;
    }

    /**
     * Returns the search text with each bind written as :name, and fills the context with the
     * binds.
     */
    public Printer<Search> searchPrinter() {
        return QueryPrinter.SEARCH;
    }

    public Printer<Stmnt> stmntPrinter() {
        return stmntPrinter;
    }

    public Printer<Literal> literalPrinter() {
        return literalPrinter;
    }

    public Printer<BinaryOp> binaryOpPrinter() {
        return binaryOpPrinter;
    }

    public Printer<BooleanOp> booleanOpPrinter() {
        return booleanOpPrinter;
    }

    public Printer<VersionRef> versionRefPrinter() {
        return versionRefPrinter;
    }

    public Printer<Expr> exprPrinter() {
        return exprPrinter;
    }
}
