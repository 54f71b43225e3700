/*
 * Compiles a postfix increment or decrement such as x++ or x--. The operand is built twice from
 * the same parser node, once as a load and once as a store. validate sets the same
 * special-assignment flag on both, validates the load and then the store, and requires a numeric
 * type. emit loads the value and keeps a copy as the result when needed. It then adds or subtracts
 * one and lets the store write the new value back. emit switches on the type set in validate, so
 * validate must run first.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import org.objectweb.asm.Opcodes;

public class PostfixExpression extends Expression {

    private final Expr.PostfixExpr expr;
    private final Loc loc;
    private final Expression expression;
    /**
     * A second node for the same operand that writes the updated value back in emit; it is
     * validated but never traversed.
     */
    private final Expression store;

    public PostfixExpression(Expr.PostfixExpr expr) {
        this.expr = expr;
        this.loc = Location.from(expr);
        this.expression = AstNodeFactory.create(expr.expr);
        this.store = AstNodeFactory.createStore(expr.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Only the load node is visited; the store node is left out of traversal.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver resolver, ValidationScope scope) {
        // True when the resolved version is V192 or later; swap reads the store's copy of this
        // flag to pick its stack layout.
        boolean isSpecialAssignment = Version.V192.isLessThanOrEqual(VersionUtil.get(resolver));
        expression.getOptions().isSpecialAssignment = isSpecialAssignment;
        store.getOptions().isSpecialAssignment = isSpecialAssignment;

        expression.validate(resolver, scope);
        // An invalid load stops validation before the store is checked, and this node is marked
        // without a new message.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
            return;
        }

        store.validate(resolver, scope);
        if (scope.isInvalid(store)) {
            scope.markInvalid(this);
            return;
        }

        // The result type is the operand's type; a non-numeric operand such as a String still gets
        // that type but is reported below.
        setType(expression.getType());

        if (!getType().getBasicType().isNumber()) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.numeric.postfix.operand", getType()));
        }
    }

    @Override
    public void emit(final Emitter emitter) {
        expression.emit(emitter);

        expr.op._switch(new PostfixOp.SwitchBlock() {
            @Override
            public void _case(PostfixOp.PostfixInc op) {
                // For INTEGER with value 5, swap may leave a copy of 5 below. Then unbox, push 1,
                // IADD and box leave 6 on top for the store. LONG and DOUBLE do the same with
                // their own constant and add opcode.
                switch (getType().getBasicType()) {
                    case INTEGER:
                        swap(loc, emitter);
                        emitter.unbox(getType());
                        emitter.emit(loc, Opcodes.ICONST_1);
                        emitter.emit(loc, Opcodes.IADD);
                        emitter.box(getType());
                        break;
                    case LONG:
                        swap(loc, emitter);
                        emitter.unbox(getType());
                        emitter.emit(loc, Opcodes.LCONST_1);
                        emitter.emit(loc, Opcodes.LADD);
                        emitter.box(getType());
                        break;
                    case DOUBLE:
                        swap(loc, emitter);
                        emitter.unbox(getType());
                        emitter.emit(loc, Opcodes.DCONST_1);
                        emitter.emit(loc, Opcodes.DADD);
                        emitter.box(getType());
                        break;
                    // Decimal is not unboxed: the constant 1 is boxed as an Integer, converted to
                    // the operand's Decimal type and passed with the value to the Decimal add
                    // method.
                    case DECIMAL:
                        swap(loc, emitter);
                        emitter.emit(loc, Opcodes.ICONST_1);
                        emitter.box(TypeInfos.INTEGER);
                        TypeConversion.emit(loc, emitter, TypeInfos.INTEGER, getType());
                        emitter.emit(loc, DecimalMethods.add());
                        break;
                    // Basic types other than these four have no code path here and raise
                    // UnexpectedCodePathException.
                    default:
                        throw new UnexpectedCodePathException();
                }
            }

            @Override
            public void _case(PostfixOp.PostfixDec op) {
                // Mirrors the increment case with subtract opcodes and the Decimal subtract
                // method, so a value of 5 is stored as 4.
                switch (getType().getBasicType()) {
                    case INTEGER:
                        swap(loc, emitter);
                        emitter.unbox(getType());
                        emitter.emit(loc, Opcodes.ICONST_1);
                        emitter.emit(loc, Opcodes.ISUB);
                        emitter.box(getType());
                        break;
                    case LONG:
                        swap(loc, emitter);
                        emitter.unbox(getType());
                        emitter.emit(loc, Opcodes.LCONST_1);
                        emitter.emit(loc, Opcodes.LSUB);
                        emitter.box(getType());
                        break;
                    case DOUBLE:
                        swap(loc, emitter);
                        emitter.unbox(getType());
                        emitter.emit(loc, Opcodes.DCONST_1);
                        emitter.emit(loc, Opcodes.DSUB);
                        emitter.box(getType());
                        break;
                    case DECIMAL:
                        swap(loc, emitter);
                        emitter.emit(loc, Opcodes.ICONST_1);
                        emitter.box(TypeInfos.INTEGER);
                        TypeConversion.emit(loc, emitter, TypeInfos.INTEGER, getType());
                        emitter.emit(loc, DecimalMethods.subtract());
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }
            }
        });

        // The store writes the updated value on top of the stack; any copy left by swap stays as
        // the expression's value.
        store.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public Expr.PostfixExpr getExpr() {
        return expr;
    }

    // Keeps the original value on the stack as the expression's result when it is used as a value
    private void swap(Loc loc, Emitter emitter) {
        // At top level the result is not used, so nothing is copied and only the updated value
        // reaches the store.
        if (!isTopLevel()) {
            // A list element's store has its list and index beneath the value, so the copy goes
            // under them.
            if (store instanceof ArrayStoreExpression && store.getOptions().isSpecialAssignment) {
                // DUP_X2 turns list, index, v into v, list, index, v, so the original value
                // survives below the store's arguments.
                emitter.emit(loc, Opcodes.DUP_X2);
                return;
            }
            // For other stores, v becomes v, v on the stack: the lower copy is the result and the
            // upper one is updated and stored.
            emitter.emit(loc, Opcodes.DUP);
            emitter.emit(loc, Opcodes.SWAP);
        }
    }
}
