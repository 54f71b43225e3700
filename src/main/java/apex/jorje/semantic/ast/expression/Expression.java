/*
 * Base type for semantic expression nodes, holding the state that validation and code emission
 * share: the resolved result type, a top-level flag, the constructor-call kind, the options, and
 * nullability. Subclasses supply traverse, validate, emit and getLoc, and a subclass's validate
 * records its result through setType once resolution succeeds. Two ready-made sentinel nodes sit
 * beside the mutable state.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.util.PrintVisitor;
import apex.jorje.semantic.symbol.member.ConstructorCall;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;

public abstract class Expression implements AstNode {

    /**
     * Shared sentinel whose traverse, validate and emit all do nothing and whose location is
     * synthetic, so it can fill a slot that needs an expression without producing any code or
     * errors.
     */
    public static final Expression NOOP = new Expression() {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
            // Do nothing
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
            // Do nothing
        }

        @Override
        public void emit(Emitter emitter) {
            // Do nothing
        }

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }
    };

    /**
     * Behaves like NOOP except that validate marks this node invalid in the scope, so any tree
     * that still holds it fails validation.
     */
    public static final Expression INVALID = new Expression() {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {}

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
            scope.markInvalid(this);
        }

        @Override
        public void emit(Emitter emitter) {
            // Do nothing
        }

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }
    };

    /**
     * Starts as the unresolved placeholder and only changes through setType, so reading the type
     * before a successful validate yields the unresolved value.
     */
    private TypeInfo type = UnresolvedTypeInfoFactory.get();
    /**
     * Can only move from NO to YES; no setter clears it again.
     */
    private TopLevel topLevel = TopLevel.NO;
    private ConstructorCall isConstructorCall = ConstructorCall.NONE;
    /**
     * Each node gets its own options object from the constructor, but setOptions can swap in an
     * instance that other nodes also hold.
     */
    private ExpressionOptions options;

    /**
     * Defaults to nullable; only code in this package can clear it through setNotNullable, and
     * nothing here sets it back.
     */
    private boolean nullable = true;

    protected Expression() {
        options = new ExpressionOptions();
    }

    public final ExpressionOptions getOptions() {
        return options;
    }

    public void setOptions(ExpressionOptions options) {
        this.options = options;
    }

    public final TypeInfo getType() {
        return type;
    }

    public final void setType(TypeInfo type) {
        this.type = type;
    }

    public final boolean isTopLevel() {
        return topLevel == TopLevel.YES;
    }

    public final void setTopLevel() {
        topLevel = TopLevel.YES;
    }

    public final ConstructorCall getConstructorCall() {
        return isConstructorCall;
    }

    final void setConstructorCall(ConstructorCall isConstructorCall) {
        this.isConstructorCall = isConstructorCall;
    }

    public final boolean isNullable() {
        return nullable;
    }

    final void setNotNullable() {
        nullable = false;
    }

    @Override
    public String toString() {
        // Renders the node by running a PrintVisitor through StackScope, so the text comes from a
        // visitor walk rather than from fields stored on the node.
        return StackScope.evaluate(this, new PrintVisitor());
    }
}
