/*
 * Defines the common base of the semantic statement nodes: a returnable flag, a constructor-call
 * marker and two shared placeholder statements. NOOP stands in where an optional statement is
 * absent, and INVALID marks itself invalid during validation; neither emits code. Subclasses set
 * returnability either directly or from their child statements through the package-private
 * setReturnable overloads.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.ConstructorCall;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.Arrays;

public abstract class Statement implements AstNode {
    public static final Statement NOOP = new Statement() {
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

    /**
     * Unlike NOOP, validating this node marks it invalid, so a parent that checks its children's
     * validity, as ThrowStatement and TryCatchFinallyBlockStatement do, becomes invalid too.
     */
    public static final Statement INVALID = new Statement() {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
            scope.markInvalid(this);
        }

        @Override
        public void emit(Emitter emitter) {
        }

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }
    };

    /**
     * False until a subclass sets it; SimpleStatement and ThrowStatement switch it on in their
     * constructors.
     */
    private boolean returnable;
    private ConstructorCall isConstructorCall;

    protected Statement() {
        this.returnable = false;
        this.isConstructorCall = ConstructorCall.NONE;
    }

    public final void setReturnable(boolean isReturnable) {
        this.returnable = isReturnable;
    }

    public final boolean isReturnable() {
        return returnable;
    }

    final void setReturnable(Statement... statements) {
        setReturnable(Arrays.asList(statements));
    }

    /**
     * All or nothing: the first non-returnable statement makes this false, and an empty list makes
     * it true. For example, a returnable try body combined with one catch block that is not
     * returnable gives false.
     */
    final void setReturnable(Iterable<Statement> statements) {
        for (Statement statement : statements) {
            if (!statement.isReturnable()) {
                this.returnable = false;
                return;
            }
        }

        this.returnable = true;
    }

    public final ConstructorCall getConstructorCall() {
        return isConstructorCall;
    }

    public final void setConstructorCall(ConstructorCall isConstructorCall) {
        this.isConstructorCall = isConstructorCall;
    }
}
