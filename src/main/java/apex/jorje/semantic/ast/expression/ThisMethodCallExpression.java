/*
 * Models an explicit this(...) constructor call, resolved against a constructor of the current
 * type. It follows the same steps as the super form: validate the arguments, resolve "<init>" by
 * argument types, then enforce first-statement placement inside a constructor. The constructor
 * found is stored in method for emit, which loads the receiver, pushes the converted arguments,
 * and calls it. emit therefore needs validate to have succeeded first.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.IllegalInstanceReferenceVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.util.PairIterator.Pair;
import apex.jorje.semantic.symbol.member.ConstructorCall;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class ThisMethodCallExpression extends Expression {
    private final Loc loc;
    private final List<Expression> parameters;
    /**
     * This is set by validate and is null until a matching constructor is found, so emit relies on
     * a successful validate.
     */
    private MethodInfo method;

    public ThisMethodCallExpression(Expr.ThisMethodCallExpr expr) {
        this.loc = expr.loc;
        this.parameters = AstNodeFactory.createExpressions(expr.inputParameters);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        for (Expression expression : parameters) {
            expression.validate(symbols, scope);
            builder.add(expression.getType());

            // Unlike the super form, the instance-reference check here runs on every argument,
            // including arguments that failed validation.
            expression.traverse(new IllegalInstanceReferenceVisitor(), scope);
        }

        List<TypeInfo> parameterTypes = builder.build();

        // Any invalid argument makes the call invalid with no extra message, and no lookup
        // happens.
        if (scope.isInvalid(parameters)) {
            scope.markInvalid(this);
            return;
        }

        TypeInfo type = symbols.types().currentType();

        Signature signature = SignatureFactory.create("<init>", TypeInfos.VOID, parameterTypes);
        // The constructor is looked up on the current type itself, so overloads of the same class
        // are chosen by argument types.
        method = symbols.lookupMethodInfo(IdentifierContext.OBJECT, type, signature);

        if (method == null) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.constructor", signature));
            return;
        }

        // The THIS call kind is recorded before the position check, so it stays set even when that
        // check then rejects the call.
        setConstructorCall(ConstructorCall.THIS);

        // The call is accepted only as the first statement of the top-level block of a
        // constructor, and only as a top-level expression; any other position is rejected.
        if (scope.isOutsideMethod()
                || !scope.getMethod().isConstructor()
                || !scope.isTopLevelBlock()
                || !scope.isFirstStatementInBlock()
                || !this.isTopLevel()) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.this.call"));
            return;
        }

        setType(method.getReturnType());
    }

    @Override
    public void emit(Emitter emitter) {
        // Local slot 0 holds the object being constructed, which becomes the receiver of the
        // chosen constructor.
        emitter.emitVar(loc, 25, 0);

        // Arguments are paired with the chosen constructor's parameter types by position. Each one
        // is pushed, then converted to its parameter's type.
        for (Pair<Expression, TypeInfo> pair :
                EqualPairIterator.iterable(parameters, method.getParameterTypes())) {
            pair.left.emit(emitter);
            TypeConversion.emit(loc, emitter, pair.left.getType(), pair.right);
        }

        emitter.emit(loc, method.getAsmMethod());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * This counts the arguments as written in the source.
     */
    public int getNumParameters() {
        return parameters.size();
    }
}
