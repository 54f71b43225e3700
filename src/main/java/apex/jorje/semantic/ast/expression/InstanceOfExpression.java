/*
 * Compiles an instanceof test. The constructor builds the operand node from the parser node.
 * validate checks the operand, resolves and visibility-checks the target type, and then rejects
 * tests whose outcome is fixed at compile time, setting BOOLEAN as the result only when the answer
 * really depends on the runtime value. emit leaves the operand value on the stack and then calls a
 * runtime check, which needs the target type that validate stored.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

public class InstanceOfExpression extends Expression {
    private final Expr.InstanceOf expr;
    private final Loc loc;
    private final Expression expression;
    /**
     * The tested target type, set during validate and read by emit; it is separate from the node's
     * own result type, which goes through setType.
     */
    private TypeInfo type;

    public InstanceOfExpression(Expr.InstanceOf expr) {
        this.expr = expr;
        this.loc = expr.loc;
        this.expression = AstNodeFactory.create(expr.expr);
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
        // Stops at the first failing stage, so an invalid operand does not also produce type or
        // instanceof errors based on an unresolved type.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
            return;
        }

        type = symbols.lookupTypeInfo(expr.type);
        if (!type.isResolved()) {
            scope.markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        if (!Visibility.isTypeVisible(symbols.types().currentType(), type, scope.isTestMethod())) {
            scope.markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        // Always true when the operand is assignable to the target, with two cases left to
        // runtime: a String operand tested against Id, and two SObject lists where the target's
        // element type is assignable to the operand's element type. For example, a String operand
        // with target Id fails the second clause, so the test is allowed.
        if (Distance.get().canAssign(symbols, expression.getType(), type) &&
                // a String instanceof Id is not always true, it is checked at runtime
                (!TypeInfoEquivalence.isEquivalent(expression.getType(), TypeInfos.STRING) || !type.equals(TypeInfos.ID)) &&
                (!SObjectTypeInfoUtil.isSObjectList(expression.getType()) || !SObjectTypeInfoUtil.isSObjectList(type)
                        || !Distance.get().canAssign(symbols,
                                CollectionTypeInfoUtil.getElementType(type),
                                CollectionTypeInfoUtil.getElementType(expression.getType())))) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.instanceof.always.true",
                    expression.getType(), type));
            return;
        }

        // Not always true, so if assignment works in either direction the result can go both ways
        // and the node becomes BOOLEAN. If neither direction works, the test can never succeed and
        // is rejected.
        if (Distance.get().canAssign(symbols, expression.getType(), type) ||
                Distance.get().canAssign(symbols, type, expression.getType())) {
            setType(TypeInfos.BOOLEAN);
            return;
        }

        scope.markInvalid(this, I18nSupport.getLabel("invalid.instanceof.always.false",
                expression.getType(), type));
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
        // The same String-to-Id pair exempted in validate uses a dedicated runtime check. Every
        // other target pushes its bytecode name as an extra argument for the generic instanceOf
        // helper, after the operand value.
        if (TypeInfoEquivalence.isEquivalent(expression.getType(), TypeInfos.STRING) && type.equals(TypeInfos.ID)) {
            emitter.emit(loc, SystemMethods.stringInstanceOfId());
        } else {
            emitter.push(loc, type.getByteCodeName());
            emitter.emit(loc, SystemMethods.instanceOf());
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public Expr.InstanceOf getJadtInstanceOf() {
        return expr;
    }
}
