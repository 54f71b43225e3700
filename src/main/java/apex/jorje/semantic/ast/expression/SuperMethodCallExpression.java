/*
 * Models an explicit super(...) constructor call. Validation checks every argument, resolves a
 * constructor of the parent type that matches the argument types, and requires the call to sit at
 * the top of a constructor. The constructor found there is kept in method, which emit reads. As a
 * result, emit depends on validate having succeeded: it loads the receiver, pushes each argument
 * converted to the declared parameter type, and calls the resolved constructor.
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
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class SuperMethodCallExpression extends Expression {
    private final Loc loc;
    private final List<Expression> parameters;
    /**
     * This is set by validate and stays null until lookup succeeds, so emit reads it only on a
     * node that validated.
     */
    private MethodInfo method;

    public SuperMethodCallExpression(Expr.SuperMethodCallExpr expr) {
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
            // The type of each argument is collected even when that argument failed. In that case
            // the check below discards the whole list.
            builder.add(expression.getType());

            // The instance-reference check runs only on arguments that validated.
            if (!scope.isInvalid(expression)) {
                expression.traverse(new IllegalInstanceReferenceVisitor(), scope);
            }
        }

        List<TypeInfo> parameterTypes = builder.build();

        // The call is marked invalid without a message of its own, because the failing arguments
        // already carry theirs.
        if (scope.isInvalid(parameters)) {
            scope.markInvalid(this);
            return;
        }

        TypeInfo type = symbols.types().currentType();

        TypeInfo superType = type.parents().superType();
        // A type whose parent is missing or is APEX_OBJECT has no explicit superclass to call, so
        // it gets the no.super.type error.
        if (superType == null
                || TypeInfoEquivalence.isEquivalent(superType, InternalTypeInfos.APEX_OBJECT)) {
            scope.markInvalid(this, I18nSupport.getLabel("no.super.type", type));
            return;
        }

        // Constructors are looked up as "<init>" returning void, with the argument types in source
        // order, on the parent type rather than the current one.
        Signature signature = SignatureFactory.create("<init>", TypeInfos.VOID, parameterTypes);
        method = symbols.lookupMethodInfo(IdentifierContext.OBJECT, superType, signature);

        if (method == null) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.constructor", signature));
            return;
        }

        // The SUPER call kind is recorded before the position check, so it stays set even when
        // that check then rejects the call.
        setConstructorCall(ConstructorCall.SUPER);

        // The call is accepted only as the first statement of the top-level block of a
        // constructor, and only when it is itself a top-level expression; any other position is
        // rejected.
        if (scope.isOutsideMethod()
                || !scope.getMethod().isConstructor()
                || !scope.isTopLevelBlock()
                || !scope.isFirstStatementInBlock()
                || !this.isTopLevel()) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.super.call"));
            return;
        }

        setType(method.getReturnType());
    }

    @Override
    public void emit(Emitter emitter) {
        // Local slot 0 holds the object being constructed, which is the receiver of the parent
        // constructor.
        emitter.emitVar(loc, 25, 0);

        // Arguments are paired with the resolved parameter types by position. Each one is
        // converted from its own type to the parameter's type after it is pushed.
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
