/*
 * Wraps a parsed expression as a condition, checks that it is typed Boolean, and compiles it into
 * a conditional jump to a false label. emit stores that label in a field, and getFalseLabel emits
 * on first request and returns the cached label after that. Comparison expressions branch directly
 * to their own false label. Any other expression is evaluated, unboxed and tested against zero.
 */
package apex.jorje.semantic.ast.condition;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.BooleanExpressionType;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class ConditionImpl implements Condition {
    private final Loc loc;
    private final Expression condition;

    /**
     * Null until emit has run; getFalseLabel checks this so that it emits the condition only once.
     */
    private Label falseLabel;

    public ConditionImpl(Expr expr) {
        this.loc = Location.from(expr);
        this.condition = AstNodeFactory.create(expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        condition.validate(symbols, scope);

        // An invalid subexpression only marks this node invalid with no extra message. The
        // invalid.condition.type message is added only when the expression is valid but typed
        // other than BOOLEAN.
        if (scope.isInvalid(condition)) {
            scope.markInvalid(this);
        } else if (!condition.getType().equals(TypeInfos.BOOLEAN)) {
            String message = I18nSupport.getLabel("invalid.condition.type", new Object[]{condition.getType()});
            scope.markInvalid(this, message);
        }
    }

    @Override
    public void emit(final Emitter emitter) {
        // Both visit paths return false, so the visitor handles only the root expression and never
        // descends into its children.
        condition.traverse(
                new AstVisitor<NoopScope>() {
                    @Override
                    protected boolean defaultVisit() {
                        // General case: push the value, unbox it to a primitive, and use IFEQ to
                        // jump to a fresh false label when it is 0 (false).
                        Label falseLabel = new Label();

                        condition.emit(emitter);
                        emitter.unbox(condition.getType());
                        emitter.emitJump(loc, Opcodes.IFEQ, falseLabel);

                        ConditionImpl.this.falseLabel = falseLabel;
                        return false;
                    }

                    @Override
                    public boolean visit(BooleanExpression node, NoopScope scope) {
                        // A comparison emits its own compare-and-branch code, so its false label
                        // is reused instead of first producing a boolean and then testing it.
                        // Other Boolean expression kinds fall back to the general case.
                        if (node.getBooleanExpressionType() == BooleanExpressionType.COMPARISON) {
                            node.emitComparison(emitter);
                            ConditionImpl.this.falseLabel = node.getFalseLabel();
                            return false;
                        }
                        return defaultVisit();
                    }
                },
                NoopScope.INSTANCE);
    }

    @Override
    public Loc getLoc() {
        return condition.getLoc();
    }

    @Override
    public Label getFalseLabel(Emitter emitter) {
        // The first call emits the condition code at the emitter's current position. Later calls
        // return the same label without emitting again.
        if (falseLabel == null) {
            emit(emitter);
        }
        return falseLabel;
    }
}
