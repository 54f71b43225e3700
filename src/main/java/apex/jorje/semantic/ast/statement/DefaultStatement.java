/*
 * Base for statements that only produce bytecode: the three analysis passes are final no-ops and
 * the location is synthetic.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public abstract class DefaultStatement extends Statement {
    @Override public final void buildSymbolTable(SymbolResolver symbols) {}

    @Override public final void buildMemberTable(SymbolResolver symbols) {}

    @Override public final void validate(SymbolResolver symbols) {}

    @Override public final Loc getLoc() {
        return Loc._SyntheticLoc();
    }
}
