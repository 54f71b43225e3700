/*
 * Models the conditional expression condition ? a : b. Validation checks all three parts and types
 * the result as the common type of both branches. Emission tests the condition, falls through into
 * the true branch, and jumps around the false branch. Each branch converts its value to the common
 * type, so either path leaves the same type on the stack.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.ConditionImpl;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import org.objectweb.asm.Label;

public class TernaryExpression extends Expression {
    private final Loc loc;
    private final Condition condition;
    private final Expression trueExpression;
    private final Expression falseExpression;

    public TernaryExpression(Expr.TernaryExpr expr) {
        // Unlike the other expressions, the location is derived through Location.from rather than
        // read from expr.loc.
        this.loc = Location.from(expr);
        this.condition = new ConditionImpl(expr.condition);
        this.trueExpression = AstNodeFactory.create(expr.trueExpr);
        this.falseExpression = AstNodeFactory.create(expr.falseExpr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
            trueExpression.traverse(visitor, scope);
            falseExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        condition.validate(symbols, scope);
        trueExpression.validate(symbols, scope);
        falseExpression.validate(symbols, scope);

        // If any of the three parts is invalid, this node is marked invalid with no extra message,
        // and no common type is sought.
        if (scope.isInvalid(condition, trueExpression, falseExpression)) {
            scope.markInvalid(this);
            return;
        }

        TypeInfo commonType =
                Distance.get()
                        .getCommonType(symbols, trueExpression.getType(), falseExpression.getType());

        // A null common type means the branch types cannot be reconciled. The message lists the
        // false branch's type before the true branch's.
        if (commonType == null) {
            scope.markInvalid(
                    this,
                    I18nSupport.getLabel(
                            "incompatible.ternary.expression.types",
                            falseExpression.getType(),
                            trueExpression.getType()));
        } else {
            this.setType(commonType);
        }
    }

    @Override
    public void emit(Emitter emitter) {

        Label exit = new Label();
        // Emits the condition test and returns the label it jumps to when the condition is false.
        // Code emitted next runs only when it is true.
        Label falseLabel = condition.getFalseLabel(emitter);
        trueExpression.emit(emitter);
        // Converting each branch to the common type keeps the stack type the same whichever branch
        // ran.
        TypeConversion.emit(loc, emitter, trueExpression.getType(), getType());
        // This unconditional jump skips the false branch once the true value is on the stack.
        emitter.emitJump(loc, 167, exit);
        emitter.emit(falseLabel);
        falseExpression.emit(emitter);
        TypeConversion.emit(loc, emitter, falseExpression.getType(), getType());
        // Both paths meet here with one converted value on the stack.
        emitter.emit(exit);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
