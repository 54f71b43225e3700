package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import org.objectweb.asm.Opcodes;

/**
 * Handles x = y and the compound form x op= y. The left side becomes a store node and the right
 * side the value to store. The expression's type is the left side's type.
 */
public class AssignmentExpression extends Expression {
    private final Expression left;
    private final Expression right;
    private final Loc loc;

    public AssignmentExpression(Expr.AssignmentExpr expr) {
        left = createStore(expr);
        right = createAssignment(expr);
        loc = Location.from(expr);
    }

    private static Expression createStore(Expr.AssignmentExpr expr) {
        Expression left = AstNodeFactory.createStore(expr.left);

        // Record information about the left expression. The left hand side
        // is slightly different depending on whether it's an equals or an op equals.
        // We mark it on the node's options to make this visible when walking the tree.
        if (expr != null) {
            // Only op-equals marks the store target. A plain equals keeps the default options.
            expr.op._switch(new AssignmentOp.SwitchBlock() {
                public void _case(AssignmentOp.Equals op) {

                }

                public void _case(AssignmentOp.OpEquals op) {
                    left.getOptions().isSpecialAssignment = true;
                }
            });
        }
        return left;
    }

    private static Expression createAssignment(Expr.AssignmentExpr expr) {
        return expr.op == null ? Expression.INVALID :
            expr.op.match(new AssignmentOp.MatchBlock<Expression>() {
                @Override
                public Expression _case(AssignmentOp.Equals op) {
                    return AstNodeFactory.create(expr.right);
                }

                @Override
                public Expression _case(AssignmentOp.OpEquals op) {
                    // The left side is built a second time as a load, separate from the store
                    // target. This makes x += y compute x + y and then write the result through
                    // the store node.
                    final Expression left = AstNodeFactory.create(expr.left);
                    // Similar to store, we mark this as a special assignment
                    left.getOptions().isSpecialAssignment = true;
                    return new BinaryExpression(
                        Location.from(expr.left),
                        left,
                        op.op,
                        AstNodeFactory.create(expr.right));
                }
            });
    }

    /**
     * A list-element store whose element type isn't SObject skips TypeConversion and only asks for
     * a cast. Any other target may get conversion code from the right's type to this expression's
     * type.
     */
    private TypeConversion.Conversion convert(Emitter emitter) {
        return ExpressionUtil.isArrayStoreExpression(left) && left.getType().getBasicType() != BasicType.SOBJECT
                ?   TypeConversion.Conversion.CAST
                :   TypeConversion.emit(loc, emitter, right.getType(), getType());
    }


    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            left.traverse(visitor, scope);
            right.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Right is validated before left. If either is invalid, this node is marked and no
        // assignability check runs.
        right.validate(symbols, scope);
        left.validate(symbols, scope);
        if (scope.isInvalid(right, left)) {
            scope.markInvalid(this);
            return;
        }

        // Assignability is checked from the right's type to the left's. On failure the type stays
        // unset.
        if (Distance.get().canAssign(symbols, right.getType(), left.getType())) {
            setType(left.getType());
        } else {
            scope.markInvalid(this,
                    I18nSupport.getLabel("illegal.assignment", new Object[]{right.getType(), left.getType()}));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The value is emitted before the store target, so each store finds it on top of the
        // stack. A list store places its own list and index around it.
        right.emit(emitter);

        // CHECKCAST against the assignment type is emitted only when the conversion kind requires
        // it.
        if (convert(emitter).emitCheckCast()) {
            emitter.emitType(loc, Opcodes.CHECKCAST, getType());
        }

        if (!isTopLevel()) {
            // Only emit a dup when assignment is not in a top level expression statement context
            // (e.g. "x = 2;") as the result is unused in those situations. An op-equals list
            // store has its list and index beneath the value, so the copy goes under them.
            emitter.emit(loc, left instanceof ArrayStoreExpression && left.getOptions().isSpecialAssignment ? Opcodes.DUP_X2 : Opcodes.DUP);
        }
        left.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public Expression getLeft() {
        return left;
    }
}
