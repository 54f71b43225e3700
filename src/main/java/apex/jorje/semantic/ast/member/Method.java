/*
 * Models one method declaration in the tree and drives its three passes: `resolve` builds the
 * `MethodInfo` once from the builder, `validate` checks it, and `emit` writes its bytecode through
 * `MethodEmit`. `validate`, `emit` and `getMethodInfo` all read `methodInfo`, so `resolve` must
 * run before them. `validate` checks the method name, return type visibility, each parameter, the
 * parameter count, the modifiers, the constructor name and the body. During `validate` the node's
 * own error collector is handed to the scope and then dropped.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.MethodBlockStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class Method implements AstNode {
    /**
     * Checked after the parameters are validated: 32 parameters pass, while 33 mark the method
     * invalid.
     */
    public static final int MAX_PARAMETERS = 32;

    private final StandardMethodInfoBuilder builder;
    private final Modifiers modifiers;
    private final LocalVariableScope locals;
    private final MethodBlockStatement body;
    /**
     * Not final, because `validate` sets it to null once its contents have been passed to the
     * scope.
     */
    private ErrorCollector errors;

    /**
     * Null until `resolve` builds it from the builder.
     */
    private MethodInfo methodInfo;

    /**
     * The modifiers come from the builder, so they are the same object the built `MethodInfo` is
     * given. The root statement is wrapped in a method block.
     */
    Method(StandardMethodInfoBuilder builder, Statement root) {
        this.builder = builder;
        this.modifiers = builder.getModifiers();
        this.locals = new LocalVariableScope();
        this.body = new MethodBlockStatement(root);
        this.errors = ErrorCollector.create();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The method is pushed before the visit and popped after `visitEnd`, so nodes visited
        // inside it see it on the scope. Parameters come from the builder rather than
        // `methodInfo`, so traversal does not depend on `resolve`. `visitEnd` runs even when
        // `visit` returns false and the children are skipped.
        scope.push(this);
        if (visitor.visit(this, scope)) {
            for (Parameter parameter : builder.getParameters()) {
                parameter.traverse(visitor, scope);
            }
            modifiers.traverse(visitor, scope);
            body.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public final void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            // Generated methods and constructors skip the identifier check. It writes into
            // `errors` through `getErrors()`, so it must run before the collector is handed over
            // on the next step.
            if (methodInfo.getGenerated().isUserDefined && !methodInfo.isConstructor()) {
                IdentifierValidator.get().validate(symbols, getErrors(), methodInfo.getIdentifier(), IdentifierValidator.Type.METHOD);
            }

            scope.markInvalid(this, errors);
            // From here on `getErrors` returns null.
            errors = null;

            if (!Visibility.isTypeVisible(symbols.types().currentType(), methodInfo.getReturnType(), false)) {
                scope.markInvalid(this, new SemanticException(this, I18nSupport.getLabel("type.not.visible", methodInfo.getReturnType())));
            }

            for (Parameter parameter : methodInfo.getParameters()) {
                parameter.validate(symbols, scope);
            }

            // The parameters were already validated, so their own errors are still reported.
            // Returning here skips the modifier, constructor-name and body checks.
            if (methodInfo.getParameters().size() > MAX_PARAMETERS) {
                scope.markInvalid(this, I18nSupport.getLabel("invalid.number.parameters", MAX_PARAMETERS));
                return;
            }

            modifiers.validate(symbols, scope);

            // a constructor must be named after its type, unless it is the synthetic <init>
            if (methodInfo.isConstructor() && !symbols.types()
                .currentCodeUnit()
                .getType()
                .getApexName()
                .equalsIgnoreCase(builder.getName().value)
                && !"<init>".equals(builder.getName().value)) {
                // The name comparison ignores case. Returning skips body validation for a misnamed
                // constructor.
                scope.markInvalid(this, I18nSupport.getLabel("invalid.constructor.name", builder.getName().value));
                return;
            }

            // A concrete method has its body validated. If the body can finish without returning
            // and the method declares a return value, the method is marked invalid. An abstract
            // method is only checked for having no body.
            if (!modifiers.has(ModifierTypeInfos.ABSTRACT)) {
                body.validate(symbols, scope);

                if (!body.isReturnable() && methodInfo.hasReturnValue()) {
                    scope.markInvalid(this, I18nSupport.getLabel("invalid.return.non.void", methodInfo.getReturnType()));
                }
            } else {
                if (body.hasBody()) {
                    scope.markInvalid(this, I18nSupport.getLabel("abstract.methods.cannot.have.body", methodInfo.getReturnType()));
                }
            }
        } finally {
            // Popping in `finally` keeps the scope balanced on the early returns and on any thrown
            // exception.
            scope.pop(this);
        }
    }

    // find local variable and get the position info while locals is still alive
    @Override
    public final void emit(final Emitter emitter) {
        assert methodInfo.getGenerated().isEmitted : "method should not be emitted";

        // `MethodEmit` runs this after it has pushed the method context and opened the code, so
        // everything emitted here lands in this method's bytecode.
        Emit body = new Emit() {
            @Override
            public void emit(Emitter emitter) {
                TypeStack.TypeContext context = emitter.getTypeStack().peek();

                for (LocalInfo variable : locals.all()) {
                    variable.getPosition(emitter);
                }

                if (!modifiers.has(ModifierTypeInfos.ABSTRACT)) {
                    // Test and test-setup methods never get the extra code location.
                    if (!modifiers.isTestOrTestSetup() && methodInfo.getGenerated().emitAdditionalCodeLocations) {
                        emitter.emitAdditionalCodeLocation(methodInfo.getLoc(), context.getType().getType().getByteCodeName());
                    }

                    // test classes call ensureTestContext at the beginning of every userdefined method
                    if (TypeInfoUtil.isInTestClass(methodInfo) && methodInfo.getGenerated().isUserDefined) {
                        // The test flag is pushed and boxed to a `Boolean` first, so it is on the
                        // stack as the argument for `ensureTestContext`.
                        emitter.push(Loc._SyntheticLoc(), modifiers.isTest());
                        emitter.box(TypeInfos.BOOLEAN);
                        emitter.emitEnsureTestContext();
                    }

                    if (methodInfo.getGenerated().isUserDefined) {
                        // User-defined bodies are wrapped in a system-mode emit. Test limits are
                        // set up for ordinary methods but not for constructors.
                        SystemModeEmit.builder()
                            .setType(context.getType().getType())
                            .setBody(Method.this.body)
                            .setSetupTestLimits(!methodInfo.isConstructor())
                            .build()
                            .emit(emitter);
                    } else {
                        Method.this.body.emit(emitter);
                    }

                    // For a void method whose body can fall off the end, an explicit `RETURN` is
                    // appended. A non-void body in that state is already rejected in `validate`.
                    if (!Method.this.body.isReturnable() && !methodInfo.hasReturnValue()) {
                        emitter.emit(Loc._SyntheticLoc(), Opcodes.RETURN);
                    }
                }
            }
        };
        new MethodEmit(methodInfo, body).emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return builder.getLoc();
    }

    public MethodInfo getMethodInfo() {
        assert methodInfo != null : "method hasn't been resolved: " + builder.getName();
        return methodInfo;
    }

    public void resolve(SymbolResolver symbols) {
        // Idempotent: once built, `methodInfo` is kept, and later calls do not resolve the types
        // again.
        if (methodInfo != null) {
            return;
        } else {
            builder.getReturnType().resolve(symbols);
            for (Parameter parameter : builder.getParameters()) {
                parameter.resolve(symbols);
            }

            // Built only after the return type and every parameter are resolved, so the info sees
            // resolved types.
            methodInfo = builder.build();
        }
    }

    public TypeRef getReturnTypeRef() {
        return builder.getReturnType().getRef();
    }

    public LocalVariableScope getLocals() {
        return locals;
    }

    /**
     * Returns null after `validate` has run.
     */
    public ErrorCollector getErrors() {
        return errors;
    }

    public Modifiers getModifiers() {
        return modifiers;
    }
}
