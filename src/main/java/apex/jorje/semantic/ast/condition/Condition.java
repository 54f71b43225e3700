/*
 * Defines a Boolean test node for code generation: besides the usual AST node duties, a condition
 * supplies the ASM label that control jumps to when the test is false.
 */
package apex.jorje.semantic.ast.condition;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;

public interface Condition extends AstNode {
    /**
     * Inert condition with a synthetic location: traversal, validation and emission do nothing,
     * and getFalseLabel returns null, so callers must cope with having no false label.
     */
    Condition NOOP = new Condition() {
        @Override
        public Label getFalseLabel(Emitter emitter) {
            return null;
        }

        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
        }

        @Override
        public void emit(Emitter emitter) {
        }

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }
    };
    Label getFalseLabel(Emitter emitter);
}
