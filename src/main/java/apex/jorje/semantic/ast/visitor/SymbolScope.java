/*
 * Keeps a SymbolResolver in step with a traversal. Type declarations push and pop the enclosing
 * type; blocks, loops and catch clauses push and pop their local-variable sets; fields, methods
 * and constructor preambles set the static flag. Each pop undoes its push, so the resolver's
 * stacks unwind as nodes are left. A method must open its locals on an empty variable stack, and
 * it asserts on exit that all inner scopes have been closed.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.ConstructorPreamble;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

public class SymbolScope extends Scope {
    /**
     * A shared resolver whose type stack, variable stack and static flag are changed in place by
     * the hooks below.
     */
    private final SymbolResolver symbols;

    public SymbolScope(SymbolResolver symbols) {
        this.symbols = symbols;
    }

    @Override
    public void push(AnonymousClass node) {
        symbols.types().push(node.getType());
    }

    @Override
    public void pop(AnonymousClass node) {
        symbols.types().pop();
    }

    @Override
    public void push(UserClass node) {
        symbols.types().push(node.getType());
    }

    @Override
    public void pop(UserClass node) {
        symbols.types().pop();
    }

    @Override
    public void push(UserEnum node) {
        symbols.types().push(node.getType());
    }

    @Override
    public void pop(UserEnum node) {
        symbols.types().pop();
    }

    @Override
    public void push(UserInterface node) {
        symbols.types().push(node.getType());
    }

    @Override
    public void pop(UserInterface node) {
        symbols.types().pop();
    }

    @Override
    public void push(UserTrigger node) {
        symbols.types().push(node.getType());
    }

    @Override
    public void pop(UserTrigger node) {
        symbols.types().pop();
    }

    @Override
    public void push(BlockStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(BlockStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(ForEachStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(ForEachStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(ForLoopStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(ForLoopStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(CatchBlockStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(CatchBlockStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(Field node) {
        // The flag is true only when the field carries the static modifier.
        symbols.staticContext().set(node.getModifiers().has(ModifierTypeInfos.STATIC));
    }

    @Override
    public void pop(Field node) {
        symbols.staticContext().clear();
    }

    @Override
    public void push(Method node) {
        // a method starts with no enclosing variable scopes
        assert symbols.variables().numberOfScopes() == 0;

        // The method's locals form the outermost variable scope, beneath every block scope of its
        // body.
        symbols.variables().push(node.getLocals());

        Modifiers modifiers = node.getModifiers();
        symbols.staticContext().set(modifiers.has(ModifierTypeInfos.STATIC));
    }

    @Override
    public void pop(Method node) {
        symbols.variables().pop();
        symbols.staticContext().clear();

        // every variable scope opened inside the method has been closed
        assert symbols.variables().numberOfScopes() == 0;
    }

    @Override
    public void push(ConstructorPreamble node) {
        // Set to false without checking any modifiers, so a preamble is never resolved in a static
        // context.
        symbols.staticContext().set(false);
    }

    @Override
    public void pop(ConstructorPreamble node) {
        symbols.staticContext().clear();
    }

    /**
     * Exposes the resolver so visitors such as TypeResolveVisitor can resolve nodes against the
     * current types, locals and static flag.
     */
    public SymbolResolver getSymbols() {
        return symbols;
    }
}
