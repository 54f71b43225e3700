/*
 * Models an expression such as `new T(args)`. `validate` resolves the type and checks that it is
 * visible. Ordinary types then have their arguments validated and a constructor found by argument
 * types. SObject and component types must take no arguments. `emit` dispatches on the type stored
 * in `validate` and also reads the constructor chosen there, so it must run after `validate`. The
 * Java type, SObject and component branches leave the object on the stack and pop it at top level,
 * while the `_default` branch skips its DUP at top level instead.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.util.PairIterator.Pair;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AuraComponentTypeInfo;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * Node that represents the creation of a new object:
 *
 * <pre>
 * new Account();
 * </pre>
 */
public class NewObjectExpression extends Expression {
    private final Loc loc;

    private final TypeRef typeRef;
    private final List<Expression> parameters;
    /**
     * Assigned before the resolution check, so it can hold an unresolved type if validation fails.
     */
    private TypeInfo type;
    /**
     * Stays null for SObject and component types and when lookup fails; only the `_default` and
     * JavaTypeInfo emit paths read it.
     */
    private MethodInfo constructor;

    public NewObjectExpression(Expr.NewExpr expr, ObjectCreator.NormalObjectCreator x) {
        this.loc = expr.loc;

        typeRef = x.type;
        this.parameters = AstNodeFactory.createExpressions(x.inputParameters);
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (final Expression param : parameters) {
                param.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(final SymbolResolver symbols, final ValidationScope scope) {
        // The node type is set from this field at the end of `validate`, even when the visitor
        // below marks the node invalid.
        type = symbols.lookupTypeInfo(typeRef);

        if (!type.isResolved()) {
            scope.markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        // Either check failing rejects the type; the second depends on whether the current method
        // is a test method.
        if (!Visibility.isTypeSfdcOnlyVisibleFromCurrentType(symbols, type)
                || !Visibility.isTypeVisible(symbols.types().currentType(), type, scope.isTestMethod())) {
            scope.markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        // JavaTypeInfo is not overridden here, so Java types also go through `_default` and get a
        // constructor lookup.
        type.accept(new TypeInfoVisitor.Default<Void>() {
            @Override
            protected Void _default(TypeInfo type) {
                final ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
                // Every argument is validated and its type collected, even after an earlier one
                // fails, so each argument reports its own errors.
                for (final Expression param : parameters) {
                    param.validate(symbols, scope);
                    builder.add(param.getType());
                }
                final List<TypeInfo> parameterTypes = builder.build();
                // Any invalid argument stops before constructor lookup, since its type cannot be
                // trusted for matching.
                if (scope.isInvalid(parameters)) {
                    scope.markInvalid(NewObjectExpression.this);
                    return null;
                }

                // Uses the `<init>` name and void return the JVM gives constructors; two arguments
                // yield a two-type parameter list.
                final Signature signature = SignatureFactory.create("<init>", TypeInfos.VOID, parameterTypes);
                constructor = symbols.lookupMethodInfo(IdentifierContext.NONE, type, signature);

                if (constructor == null) {
                    // Distinguishes a type that has constructors but none matching from a type
                    // that cannot be constructed at all.
                    if (TypeInfoUtil.isConstructable(type)) {
                        scope.markInvalid(NewObjectExpression.this,
                                I18nSupport.getLabel("unknown.constructor", type.toString(),
                                        signature.getSignatureParameters()));
                    } else {
                        scope.markInvalid(NewObjectExpression.this, I18nSupport.getLabel("type.not.constructable", type));
                    }
                }
                return null;
            }

            private void validateComponents() {
                // These types take no positional arguments. For example, `new Account('x')` is
                // rejected; fields are set through the name-value form instead.
                if (!parameters.isEmpty()) {
                    scope.markInvalid(NewObjectExpression.this, I18nSupport.getLabel("invalid.normal.constructor", type));
                }
            }

            @Override
            public Void visit(SObjectTypeInfo type) {
                validateComponents();
                return null;
            }

            @Override
            public Void visit(AuraComponentTypeInfo type) {
                validateComponents();
                return null;
            }

            @Override
            public Void visit(VfComponentTypeInfo type) {
                validateComponents();
                return null;
            }
        });
        setType(type);
    }

    @Override
    public void emit(final Emitter emitter) {
        type.accept(new TypeInfoVisitor.Default<Void>() {
            // Shared by the two component types; validation has already ensured they have no
            // arguments.
            private void visitDynamicTypeInfo(TypeInfo type) {
                emitter.emitType(loc, Opcodes.NEW, type);
                emitter.emit(loc, Opcodes.DUP);
                emitter.emit(loc, ObjectMethods.constructor(type));
                if (isTopLevel()) {
                    emitter.emit(loc, Opcodes.POP);
                }
            }

            @Override
            protected Void _default(TypeInfo type) {
                // A proxy method is looked up per source location and, when present, its method
                // replaces the direct constructor call.
                final MethodInfo proxy = emitter.getProxyMethodTable().get(getLoc(), constructor);

                emitter.emitType(loc, Opcodes.NEW, type);
                // At top level there is no DUP, so the constructor call consumes the only
                // reference and nothing is left to pop.
                if (!isTopLevel()) {
                    emitter.emit(loc, Opcodes.DUP);
                }

                // Pairs each argument with the emit signature's parameter type and converts the
                // value from its own type to the declared one.
                for (final Pair<Expression, TypeInfo> p : EqualPairIterator.iterable(parameters,
                                                                                     constructor.getEmitSignature()
                                                                                             .getParameterTypes())) {
                    p.left.emit(emitter);
                    TypeConversion.emit(loc, emitter, p.left.getType(), p.right);
                }
                final AsmMethod asmMethod = proxy != null ? proxy.getAsmMethod() : constructor.getAsmMethod();

                emitter.emit(loc, asmMethod);
                return null;
            }

            @Override
            public Void visit(JavaTypeInfo type) {
                // Adds the interop package prefix only when it is missing. For example, `a/B`
                // becomes `com/salesforce/api/interop/a/B`, and an already-prefixed name is
                // unchanged.
                final String className = type.getByteCodeName().startsWith("com/salesforce/api/interop/")
                        ? type.getByteCodeName()
                        : "com/salesforce/api/interop/" + type.getByteCodeName();

                emitter.emitType(loc, Opcodes.NEW, className);
                emitter.emit(loc, Opcodes.DUP);

                for (final Pair<Expression, TypeInfo> p : EqualPairIterator.iterable(parameters,
                                                                                     constructor.getEmitSignature()
                                                                                             .getParameterTypes())) {
                    // Unlike `_default`, arguments are pushed without a type conversion.
                    p.left.emit(emitter);
                }
                // Overrides the defining type name so that the call targets the prefixed class
                // created above.
                final AsmMethod asmMethod = constructor.getAsmMethodBuilder()
                        .setDefiningTypeName(className)
                        .build();

                emitter.emit(loc, asmMethod);
                if (isTopLevel()) {
                    emitter.emit(loc, Opcodes.POP);
                }
                return null;
            }

            @Override
            public Void visit(SObjectTypeInfo type) {
                // Create a simple object.
                emitter.emitType(loc, Opcodes.NEW, type);
                emitter.emit(loc, Opcodes.DUP);
                emitter.emit(loc, ObjectMethods.constructor(type));
                // Emit initialization completed method so that this sobject type knows it has been instantiated fully
                emitter.emit(loc, Opcodes.DUP);
                emitter.emit(loc, SObjectMethods.initializationCompleted(type));

                if (isTopLevel()) {
                    emitter.emit(loc, Opcodes.POP);
                }
                return null;
            }


            @Override
            public Void visit(AuraComponentTypeInfo type) {
                visitDynamicTypeInfo(type);
                return null;
            }

            @Override
            public Void visit(VfComponentTypeInfo type) {
                visitDynamicTypeInfo(type);
                return null;
            }
        });
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public int getNumParameters() {
        return parameters.size();
    }

    public String getMethodName() {
        return PrinterUtil.print(this.typeRef);
    }
}
