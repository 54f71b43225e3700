/*
 * Base for leaf statements that have no child nodes and only produce bytecode: traversal and
 * validation do nothing, the location is always synthetic, and subclasses supply just emit.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public abstract class SimpleStatement extends Statement {
    public enum Returnable {NO, YES}

    /**
     * Defaults to Returnable.YES; a subclass passes Returnable.NO through the other constructor
     * when the leaf must not count as returnable.
     */
    public SimpleStatement() {
        this (Returnable.YES);
    }

    public SimpleStatement(Returnable isReturnable) {
        setReturnable(isReturnable == Returnable.YES);
    }

    /**
     * Does not call visitor.visit or visitEnd, so visitors never see these leaf nodes.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
    }

    @Override
    public Loc getLoc() {
        return Loc._SyntheticLoc();
    }
}
