/*
 * Compiles a list element read such as list[i] into bytecode. validate gives the node the list's
 * element type and requires an Integer index, and emit pushes the list and index and checks the
 * index for null. It then calls the list getter and converts the result to the type validate set,
 * so validate must run before emit. For op-equals assignments, emit leaves copies of the list and
 * index on the stack for the store that follows.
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
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class ArrayLoadExpression extends Expression {
    private final Loc loc;
    private final Expression expression;
    private final Expression index;

    public ArrayLoadExpression(Expr.ArrayExpr expr) {
        this.loc = expr.loc;
        this.expression = AstNodeFactory.create(expr.expr);
        this.index = AstNodeFactory.create(expr.index);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are walked list first, then index, and only when visit returns true; visitEnd
        // runs either way.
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
        // If either child failed, this node is marked invalid with no message of its own and gets
        // no type.
        if (scope.isInvalid(expression, index)) {
            scope.markInvalid(this);
            return;
        }

        if (!CollectionTypeInfoUtil.isList(expression.getType())) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.list.type", new Object[]{expression.getType()}));
        } else {
            setType(CollectionTypeInfoUtil.getElementType(expression.getType()));
        }

        // This check runs even when the list check failed, so one expression can report both
        // errors.
        if (!index.getType().equals(TypeInfos.INTEGER)) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.list.index.type", new Object[]{TypeInfos.INTEGER, index.getType()}));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);

        index.emit(emitter);

        // need to dup two more because list and index are being consumed
        if (getOptions().isSpecialAssignment) {
            // Stack trace for op-equals: [list, index] becomes [list, index, list, index], and
            // after the null check and get it ends as [list, index, value].
            emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP2);
        }
        emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);

        // If the index is null, throw before loading from the list
        Label nonNull = new Label();
        // IFNONNULL pops the duplicated index, so the original is still there for the get call.
        emitter.emitJump(loc, Opcodes.IFNONNULL, nonNull);

        emitter.emit(loc, SystemMethods.throwListIndexNull());
        emitter.emit(nonNull);

        // Emit the byte code then push it on the stack
        emitter.emit(loc, ListMethods.getByteCode(TypeInfos.LIST));

        // Convert the loaded value to the element type
        emitter.push(Loc._SyntheticLoc(), getType().getByteCodeName());
        emitter.emit(Loc._SyntheticLoc(), SystemMethods.convert());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

}
