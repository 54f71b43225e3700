/*
 * Groups several AST nodes under one statement without opening a block. Traversal and validation
 * forward to each node in list order. Emission is handed entirely to the separately supplied Emit
 * callback, so the code generated does not come from walking the grouped nodes.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

/**
 * A "combining" statement that represents other statements in a block but doesn't represent a block.
 */
public class MultiStatement extends Statement {
    private final Loc loc;
    private final List<AstNode> statements;
    /**
     * Emission strategy, taken as given by the constructor and run by emit.
     */
    private final Emit emit;

    public MultiStatement(Loc loc, List<AstNode> statements, Emit emit) {
        this.loc = loc;
        this.statements = statements;
        this.emit = emit;
    }

    @Override
    public final <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // No visit/visitEnd call is made for this node itself, so visitors see only the children.
        for (AstNode node : statements) {
            node.traverse(visitor, scope);
        }
    }

    @Override
    public final void validate(SymbolResolver symbols, ValidationScope scope) {
        // This node is never marked invalid here; any errors stay on the children.
        for (AstNode node : statements) {
            node.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emit.emit(emitter);
    }

    @Override
    public final Loc getLoc() {
        return loc;
    }
}
