/*
 * Defines the contract for every semantic tree node: a node takes a visitor with a scope to
 * traverse it, is checked against resolved symbols, writes its output through an Emitter, and
 * reports its source location.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public interface AstNode {
    <T extends Scope> void traverse(AstVisitor<T> visitor, T scope);

    /*
     * Validation, verification and emission pass
     */
    void validate(SymbolResolver symbols, ValidationScope scope);

    void emit(Emitter cw);

    Loc getLoc();
}
