/*
 * Resolves and compiles a method call made of an optional dotted receiver, a method name and
 * arguments. validate resolves the receiver under method-type resolution rules, validates the
 * arguments, looks up the method by name and argument types, then checks static or instance
 * context, visibility and API version, and stores the resolved MethodInfo. emit uses that stored
 * method to load the receiver and push converted arguments. It then picks an invocation form from
 * the proxy table, fast-call type, super receiver or receiver basic type. finishCall adjusts the
 * stack to whether the call is a statement or a value.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.util.PairIterator.Pair;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.variable.VariableEmitLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.semantic.symbol.visibility.VisibleApiVersionUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import org.objectweb.asm.Opcodes;

import java.util.ArrayList;
import java.util.List;

public class MethodCallExpression extends Expression {

    private final List<Expression> inputParameters;
    private final Identifier name;
    private final ReferenceExpression expression;
    /**
     * Set by validate only when lookup succeeds; emit, getMethod and the private helpers assume it
     * is non-null.
     */
    private MethodInfo method;

    public MethodCallExpression(Expr.MethodCallExpr expr) {
        // The receiver takes every name except the last, which becomes the method name; for
        // a.b.c(x) the receiver covers a.b and name is c. The name list must be non-empty, or
        // getLast fails.
        expression = new ReferenceExpression(this, ReferenceType.METHOD, expr.dottedExpr,
            expr.names.subList(0, expr.names.size() - 1));
        name = Iterables.getLast(expr.names);
        inputParameters = AstNodeFactory.createExpressions(expr.inputParameters);
    }

    public Identifier getNameUsed() {
        return name;
    }

    @Override
    public <T extends Scope> void traverse(final AstVisitor<T> visitor, final T scope) {
        if (visitor.visit(this, scope)) {
            // Lazy declaration is switched on only while the receiver is traversed, and only when
            // the scope carries symbols; the arguments are traversed after it is cleared.
            if (scope instanceof SymbolScope) {
                final SymbolResolver symbols = ((SymbolScope) scope).getSymbols();
                symbols.variables().setAllowLazyDeclaration(allowLazyDeclaration(symbols));
                expression.traverse(visitor, scope);
                symbols.variables().clearAllowLazyDeclaration();
            } else {
                expression.traverse(visitor, scope);
            }

            for (final Expression actualParameter : inputParameters) {
                actualParameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(final SymbolResolver symbols, final ValidationScope scope) {
        // Both flags cover only the receiver and are reset in finally, so an exception during
        // receiver validation cannot leave them set for the arguments or for later nodes.
        symbols.variables().setAllowLazyDeclaration(allowLazyDeclaration(symbols));
        symbols.setUseMethodTypeResolutionRules(true);
        try {
            expression.validate(symbols, scope);
        } finally {
            symbols.variables().clearAllowLazyDeclaration();
            symbols.setUseMethodTypeResolutionRules(false);
        }

        // Argument types are collected in order even when an argument is invalid; the list is used
        // only once every argument and the receiver are valid.
        final ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        for (final Expression expression : inputParameters) {
            expression.validate(symbols, scope);
            builder.add(expression.getType());
        }

        final List<TypeInfo> actualParameterTypes = builder.build();
        if (scope.isInvalid(inputParameters, expression)) {
            scope.markInvalid(this);
            return;
        }

        // The lookup signature carries VOID as its return type together with the actual argument
        // types in call order.
        final Signature signature = SignatureFactory.create(name.value, TypeInfos.VOID, actualParameterTypes);
        method = symbols.lookupMethodInfo(expression.getContext(), expression.getType(), signature);
        if (method == null) {
            scope.markInvalid(
                this, I18nSupport.getLabel("invalid.method.not.found", signature, expression.getType())
            );
            return;
        }

        // Each built-in validator can add errors, and any error from them ends validation before
        // the context checks run.
        for (final BuiltInMethodValidator it : method.getValidators()) {
            scope.markInvalid(this, it.validate(symbols, this));
        }
        if (scope.isInvalid(this)) {
            return;
        }

        // Rejects a static method reached through an object instance.
        if (
            (method.getModifiers().has(ModifierTypeInfos.STATIC)
                && expression.getContext() == IdentifierContext.OBJECT)
        ) {
            scope.markInvalid(
                this, I18nSupport.getLabel("invalid.static.method.context", signature, expression.getType())
            );
        }

        // Rejects an instance method called through a type name.
        if (
            (!method.getModifiers().has(ModifierTypeInfos.STATIC)
                && expression.getContext() == IdentifierContext.STATIC)
        ) {
            scope.markInvalid(
                this, I18nSupport.getLabel("invalid.non.static.method.context", signature, expression.getType())
            );
        }

        // Rejects an unqualified instance method call made from a static context, where there is
        // no current instance.
        if (
            (!method.getModifiers().has(ModifierTypeInfos.STATIC)
                && symbols.staticContext().get()
                && expression.getContext() == IdentifierContext.NONE)
        ) {
            scope.markInvalid(
                this, I18nSupport.getLabel("invalid.non.static.method.context", signature, expression.getType())
            );
        }

        // Internal return types are swapped for the resolver's lookup of them; every other return
        // type is used as declared.
        TypeInfo returnType = method.getReturnType().accept(new TypeInfoVisitor.Default<TypeInfo>() {

            @Override
            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            @Override
            public TypeInfo visit(InternalTypeInfo type) {
                return symbols.lookupTypeInfo(type);
            }

        });
        setType(returnType);

        // Visibility errors end validation, so the API version check runs only for a visible
        // method.
        final List<String> visibilityErrors = calculateVisibilityErrors(
            symbols.types().currentType(), symbols.getAccessEvaluator(), scope.isTestMethod()
        );
        if (scope.markInvalid(this, visibilityErrors)) {
            return;
        }

        scope.markInvalid(this, VisibleApiVersionUtil.checkApiVisible(
            symbols, this.getLoc(), method.getModifiers(), Member.Type.METHOD
        ));
    }

    @Override
    public void emit(Emitter emitter) {
        // The built-in addError is emitted entirely by its own path, which also calls finishCall,
        // so nothing else is emitted afterwards.
        if (emitAddError(emitter)) {
            return;
        }
        emitReferenceExpression(emitter);

        // A proxy entry replaces the normal invocation, but the receiver and the arguments are
        // still emitted the usual way.
        MethodInfo proxy = emitter.getProxyMethodTable().get(getLoc(), method);
        // An unqualified instance call needs the implicit receiver from local slot 0 on the stack
        // before the arguments.
        if (
            (expression.getContext() == IdentifierContext.NONE)
                && !method.getModifiers().has(ModifierTypeInfos.STATIC)
        ) {
            emitter.emitVar(name.loc, Opcodes.ALOAD, 0);
        }
        emitParameters(emitter);

        if (proxy != null) {
            emitter.emit(name.loc, proxy.getAsmMethod());
        } else if (TypeInfoUtil.isFastCallType(expression.getType())) {
            emitter.emit(name.loc, method.getAsmMethodBuilder()
                .setDefiningTypeAsByteCodeMethodName(GenericTypeInfoUtil.getRootType(method.getDefiningType()))
                .build()
            );
            // When a fast-call result is used as a value, has a return value that is not Object
            // and is not duck typed, the return type's bytecode name is pushed and
            // SystemMethods.convert is applied.
            if (
                !isTopLevel()
                    && method.hasReturnValue()
                    && !TypeInfoEquivalence.isEquivalent(method.getReturnType(), TypeInfos.OBJECT)
                    && !method.isDuckTyped()
            ) {
                emitter.push(Loc._SyntheticLoc(),
                    TypeInfoUtil.getReturnType(method.getReturnType()).getByteCodeName());
                emitter.emit(Loc._SyntheticLoc(), SystemMethods.convert());
            }
        } else if (
            ExpressionUtil.isSuperVariableExpression(expression.getDottedExpression().getExpression())
        ) {
            // A super receiver needs invokespecial so the superclass implementation runs instead
            // of a virtual dispatch.
            emitter.emit(name.loc, method.getAsmMethodBuilder().invokeSpecial().build());
        } else if (expression.getType().getBasicType() == BasicType.OBJECT) {
            // On a plain Object receiver, equals and hashCode (matched ignoring case) go through
            // System helpers instead of the declared method.
            if (method.getName().equalsIgnoreCase("equals")) {
                emitter.emit(name.loc, SystemMethods.equalsMethod());
            } else if (method.getName().equalsIgnoreCase("hashCode")) {
                emitter.emit(name.loc, SystemMethods.hashCodeMethod());
            } else {
                emitter.emit(name.loc, method.getAsmMethod());
            }
        } else if (expression.getType().getBasicType().isApexObject()) {
            // Profiling code comes before the call for Apex object receivers and for the fallback
            // built-in mapping.
            method.getProfilingType().emit(emitter, getLoc(), method.getProfilingName());

            final AsmMethod asmMethod;
            // Instance methods take the receiver's static type as their owner; static methods keep
            // their own AsmMethod.
            if (!method.getModifiers().has(ModifierTypeInfos.STATIC)) {
                asmMethod = method.getAsmMethodBuilder()
                    .setDefiningTypeAsByteCodeMethodName(expression.getType())
                    .build();
            } else {
                asmMethod = method.getAsmMethod();
            }

            emitter.emit(name.loc, asmMethod);
            if (method.needsReturnTypeConversion()) {
                emitter.push(name.loc, method.getReturnType().getByteCodeName());
                emitter.emit(name.loc, SystemMethods.convert());
            }
        } else if (expression.getType().getBasicType() == BasicType.JAVA) {
            emitter.emit(name.loc, method.getAsmMethod());
        } else if (expression.getType().getBasicType() == BasicType.SOBJECT) {
            // SObject methods are mapped to a static helper, whose return type is then converted
            // or cast to the method's declared return type.
            AsmMethod asmMethod = SObjectMethods.mapToStatic(method);
            emitter.emit(name.loc, asmMethod);
            TypeConversion.emitOrCheckCast(
                name.loc, emitter, asmMethod.signature.getReturnType(), method.getReturnType()
            );
        } else {
            // Any other receiver type goes through the built-in method mapper.
            method.getProfilingType().emit(emitter, getLoc(), method.getProfilingName());
            new BuiltInMethodMapper().emit(name.loc, emitter, method);
        }

        finishCall(emitter);
    }

    @Override
    public Loc getLoc() {
        return name.loc;
    }

    /**
     * If the method passes both the sfdc-only check and the member visibility check, this reports
     * each return or parameter type not visible from the referencing type. Otherwise it reports a
     * single method.not.visible error.
     */
    private List<String> calculateVisibilityErrors(TypeInfo referencingType, AccessEvaluator accessEvaluator,
        boolean isReferencedFromTestMethod) {
        List<String> errorMessages = new ArrayList<>();
        if (Visibility.isMemberSfdcOnlyVisible(referencingType, method.getDefiningType(), method.getModifiers(),
            method.getJavaSfdcOnlyAnnotation(), accessEvaluator)
            && Visibility.isMemberVisible(referencingType, method, isReferencedFromTestMethod)) {
            if (
                !Visibility.isTypeVisible(referencingType, method.getReturnType(), isReferencedFromTestMethod)
            ) {
                errorMessages.add(I18nSupport.getLabel(
                    "method.return.type.not.visible", method.getReturnType(), method.getSignature())
                );
            }
            for (TypeInfo typeToCheck : method.getParameterTypes()) {
                if (!Visibility.isTypeVisible(referencingType, typeToCheck, isReferencedFromTestMethod)) {
                    errorMessages.add(I18nSupport.getLabel(
                        "method.parameter.type.not.visible", typeToCheck, method.getSignature())
                    );
                }
            }
            return errorMessages;
        }
        errorMessages.add(I18nSupport.getLabel("method.not.visible", method));
        return errorMessages;
    }

    public String getMethodName() {
        return name.value;
    }

    /**
     * Returns true once a built-in addError call has been fully emitted. It clears emitLast on
     * every receiver context before emitting the receiver.
     */
    private boolean emitAddError(Emitter emitter) {
        if ((method.getGenerated() == Generated.BUILT_IN)
            && method.getName().equals("addError")) {
            for (VariableVisitor.Context it : expression.getContexts()) {
                it.emitLast = false;
            }
            emitReferenceExpression(emitter);
            // When the receiver has no variables, or one variable behind a no-op dotted
            // expression, a null is pushed before the message.
            if (
                expression.getVariables().isEmpty()
                    || (expression.getDottedExpression().isNoop()
                    && (expression.getVariables().size() == 1))
            ) {
                emitter.emit(name.loc, Opcodes.ACONST_NULL);
            }

            // load the message
            inputParameters.get(0).emit(emitter);
            // An exception argument is replaced on the stack by its message.
            if (ExceptionTypeInfoUtil.isException(emitter.getApplicableVersion(),
                inputParameters.get(0).getType()
            )) {
                emitter.emit(name.loc, ExceptionMethods.getMessage());
            }

            // A second argument selects the two-argument addError helper; otherwise only the first
            // argument is used.
            if (inputParameters.size() == 2) {
                inputParameters.get(1).emit(emitter);
                emitter.emit(name.loc, SObjectMethods.addErrorTwo());
            } else {
                emitter.emit(name.loc, SObjectMethods.addErrorOne());
            }

            finishCall(emitter);
            return true;
        }
        return false;
    }

    /**
     * A statement-level call that returns a value pops it. A call used as a value that returns
     * nothing pushes null, so the enclosing expression still finds one reference.
     */
    private void finishCall(Emitter emitter) {
        if (isTopLevel() && method.hasReturnValue()) {
            emitter.emit(name.loc, Opcodes.POP);
        }
        if (!isTopLevel() && !method.hasReturnValue()) {
            emitter.emit(name.loc, Opcodes.ACONST_NULL);
        }
    }

    /**
     * Walks the arguments and the emit signature's parameter types together in order, converting
     * each argument to its parameter type.
     */
    private void emitParameters(Emitter emitter) {
        for (Pair<Expression, TypeInfo> pair : EqualPairIterator.iterable(inputParameters,
            method.getEmitSignature().getParameterTypes())) {
            pair.left.emit(emitter);
            TypeConversion.emit(name.loc, emitter, pair.left.getType(), pair.right);
        }
    }

    private boolean allowLazyDeclaration(SymbolResolver symbols) {
        // Lazy declaration is enabled only up to and including version V174.
        return Version.V174.isGreaterThanOrEqual(VersionUtil.get(symbols));
    }

    public MethodInfo getMethod() {
        // Valid only after a successful validate; the assert catches earlier calls when assertions
        // are enabled.
        assert (method != null);
        return method;
    }

    public List<Expression> getInputParameters() {
        return inputParameters;
    }

    /**
     * Installs a load visitor for this call while the receiver is emitted. It removes the visitor
     * in finally only when setVariableVisitor returned true, leaving any other visitor as it was.
     */
    public void emitReferenceExpression(Emitter emitter) {
        boolean shouldReset = false;
        try {
            shouldReset = emitter.setVariableVisitor(new VariableEmitLoadVisitor(this, emitter));
            expression.emit(emitter);
        } finally {
            if (shouldReset) {
                emitter.setVariableVisitor(null);
            }
        }
    }

    public ReferenceExpression getReferenceExpression() {
        return expression;
    }
}
