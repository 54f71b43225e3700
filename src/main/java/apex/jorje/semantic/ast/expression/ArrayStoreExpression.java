/*
 * Compiles the target of a list element write such as list[i] = v. Validation matches the load
 * case, and the element type becomes this node's type. emit expects the value being assigned to be
 * on the stack already, since AssignmentExpression emits its right side before calling emit here.
 * emit then arranges the top of the stack as list, index, value for the list set call.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class ArrayStoreExpression extends Expression {
    private final Loc loc;
    private final Expression expression;
    private final Expression index;

    public ArrayStoreExpression(Expr.ArrayExpr expr) {
        this.loc = expr.loc;
        this.expression = AstNodeFactory.create(expr.expr);
        this.index = AstNodeFactory.create(expr.index);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
            index.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        index.validate(symbols, scope);
        if (scope.isInvalid(expression, index)) {
            scope.markInvalid(this);
            return;
        }

        if (!CollectionTypeInfoUtil.isList(expression.getType())) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.list.type", new Object[]{expression.getType()}));
        } else {
            setType(CollectionTypeInfoUtil.getElementType((GenericTypeInfo) expression.getType()));
        }

        // Both checks can fire, so a non-list target with a non-Integer index reports two errors.
        if (!index.getType().equals(TypeInfos.INTEGER)) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.list.index.type", new Object[]{TypeInfos.INTEGER, index.getType()}));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        if (getOptions().isSpecialAssignment) {
            // For op-equals, the load already left list, index and the computed value on top of
            // the stack. This SWAP and the one below cancel out, so set receives them in that
            // order.
            emitter.emit(loc, Opcodes.SWAP);
        } else {
            expression.emit(emitter);

            // Stack trace: [value, list] becomes [list, value], and pushing the index and the next
            // SWAP give [list, index, value].
            emitter.emit(Loc._SyntheticLoc(), Opcodes.SWAP);

            index.emit(emitter);
        }

        emitter.emit(Loc._SyntheticLoc(), Opcodes.SWAP);
        emitter.emit(loc, ListMethods.setByteCode(TypeInfos.LIST));
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

}
