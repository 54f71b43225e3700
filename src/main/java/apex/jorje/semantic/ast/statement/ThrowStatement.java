/*
 * Represents a throw statement. Validation requires the thrown expression to be valid and to have
 * an exception type, and emitting it records statement execution, evaluates the expression and
 * throws the result.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class ThrowStatement extends Statement {
    private final Stmnt.ThrowStmnt stmnt;
    private final Expression expression;

    public ThrowStatement(Stmnt.ThrowStmnt stmnt) {
        this.stmnt = stmnt;
        this.expression = AstNodeFactory.create(stmnt.expr);
        // A throw never falls through, so it is marked returnable in the same way as a branch that
        // ends in return.
        setReturnable(true);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        // The type check runs only on a valid expression, so an expression that failed validation
        // yields one plain invalid mark rather than an extra invalid.throw.exception error.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
        }
        else if (!ExceptionTypeInfoUtil.isException(symbols, expression.getType())) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.throw.exception", expression.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Passes zeroStatements true and trackCodeCoverage false, in the order of
        // StatementExecuted's parameters, before the thrown value is pushed for ATHROW.
        emitter.emitStatementExecuted(stmnt.loc, true, false);
        expression.emit(emitter);
        emitter.emit(stmnt.loc, Opcodes.ATHROW);
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }
}
