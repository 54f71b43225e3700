/*
 * Models a return statement with an optional value. Validation reports at most one problem, in a
 * fixed priority order: an invalid value, a return outside any method, a value in a trigger's
 * invoke method or a constructor, a value where the method returns nothing, a missing value where
 * it returns something, and a value whose type cannot be assigned to the return type. Emission
 * marks the statement as executed, emits the value and converts it to the method's return type,
 * runs pending finally jumps, and ends with ARETURN or RETURN depending on whether the source had
 * an expression.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class ReturnStatement extends Statement {
    private final Stmnt.ReturnStmnt stmnt;
    private final Expression expression;

    public ReturnStatement(final Stmnt.ReturnStmnt stmnt) {
        this.stmnt = stmnt;
        this.expression = stmnt.expr.match(
            new Optional.MatchBlock<Expr, Expression>() {
                @Override
                public Expression _case(Optional.Some<Expr> x) {
                    return AstNodeFactory.create(x.value);
                }

                @Override
                public Expression _case(Optional.None<Expr> x) {
                    return Expression.NOOP;
                }
            }
        );
        // Every return ends its path, so it is returnable whether or not it carries a value.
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

        // The else-if chain reports only the first problem found. An invalid expression suppresses
        // every return-specific message.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);

        } else if (scope.isOutsideMethod()) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.return.from.non.method"));

        } else if (isTriggerInvoke(scope.getMethod()) && expression != Expression.NOOP) {
            // In a trigger type, a method named invoke accepts only a bare return.
            scope.markInvalid(this, I18nSupport.getLabel("invalid.trigger.return"));

        } else if (scope.getMethod().isConstructor() && expression != Expression.NOOP) {
            // Constructors likewise accept only a bare return.
            scope.markInvalid(this, I18nSupport.getLabel("invalid.constructor.return"));

        } else if (expression != Expression.NOOP && !scope.getMethod().hasReturnValue()) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.return.void"));

        } else if (expression == Expression.NOOP && scope.getMethod().hasReturnValue()) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.return.non.void", scope.getMethod().getReturnType()));

        } else if (expression != Expression.NOOP && !Distance.get().canAssign(symbols, expression.getType(), scope.getMethod().getReturnType())) {
            // Reached only when a value is present and the method has a return value, so both
            // types compared here are real.
            scope.markInvalid(this, I18nSupport.getLabel("illegal.conversion", expression.getType(), scope.getMethod().getReturnType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        MethodStack.MethodContext method = emitter.getMethodStack().peek();
        emitter.emitStatementExecuted(stmnt.loc, true, false);
        if (expression != Expression.NOOP) {
            expression.emit(emitter);
            // The conversion runs after the value is on the stack and goes from the expression's
            // static type to the declared return type.
            TypeConversion.emit(stmnt.loc, emitter, expression.getType(), method.getMethodInfo().getReturnType());
        }

        // Inside a try block, keep the return value in a local while the finally jumps run, then reload it.
        if (method.getMethodInfo().hasReturnValue() && !emitter.getTryCatchFinallyStack().isEmpty()) {
            // A free local slot is reserved here and cleared after the reload, so other code can
            // reuse it.
            int position = method.getLocalVariables().get();
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ASTORE, position);
            // Finally code is emitted before the return instruction, since the return would end
            // the frame.
            emitter.getTryCatchFinallyStack().emitFinallyJumps();
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, position);
            method.getLocalVariables().clear(position);
        } else {
            // No value needs preserving here, so the finally jumps are emitted directly.
            emitter.getTryCatchFinallyStack().emitFinallyJumps();
        }

        // The opcode is chosen from the parsed expression's presence: ARETURN returns an object
        // reference and RETURN returns nothing.
        stmnt.expr._switch(
            new Optional.SwitchBlock<Expr>() {
                public void _case(Optional.Some<Expr> x) {
                    emitter.emit(stmnt.loc, Opcodes.ARETURN);
                }

                public void _case(Optional.None<Expr> x) {
                    emitter.emit(stmnt.loc, Opcodes.RETURN);
                }
            }
        );
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }

    private boolean isTriggerInvoke(MethodInfo method) {
        // The name is matched exactly and case-sensitively against "invoke".
        return method.getDefiningType().getUnitType() == UnitType.TRIGGER && method.getName().equals("invoke");
    }

    public Stmnt.ReturnStmnt getJadtReturnStmnt() {
        return stmnt;
    }
}
