/*
 * Emits the implicit start of a constructor: the class-level initializer statements and the super
 * or this call that precedes the constructor body. validate captures the class statements from the
 * validation scope and checks that an implicit super() has a no-argument target, so it must run
 * before emit. emit writes the initializers unless the constructor delegates with this(), then
 * writes either a synthesized super call or the explicit call taken from the body's first
 * statement. createInitPreamble builds the initializer body and wraps it in a transparent frame
 * for types below V178.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.EmitScope;
import apex.jorje.semantic.ast.visitor.InitializeUseBeforeDefinedVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.ConstructorCall;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.List;

public class ConstructorPreambleStatement extends Statement {
    /**
     * Used as the finally action of the initializer's try block; it pops the transparent frame
     * pushed in createInitPreamble.
     */
    private static final Emit FINALLY_EMIT = new Emit() {
        @Override
        public void emit(Emitter emitter) {
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.popTransparentFrame());
        }
    };

    /**
     * The constructor body; its constructor call kind decides which preamble is emitted, and
     * Statement.NOOP suppresses the super/this call.
     */
    private final Statement root;
    private final Loc loc;
    /**
     * Filled by validate from the validation scope; emit reads it.
     */
    private List<Statement> classStatements;

    public ConstructorPreambleStatement(Loc loc, Statement root) {
        this.loc = loc;
        this.root = root;

        // Marked returnable unconditionally, independent of root.
        setReturnable(true);
    }

    /**
     * Does nothing, so visitors never reach root or the class statements through this node.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        classStatements = scope.getClassStatements();

        // Invalid initializer statements make the preamble invalid.
        if (scope.isInvalid(classStatements)) {
            scope.markInvalid(this);
        }

        // Only an implicit super() needs the check, and a type with no super type skips it.
        if (root.getConstructorCall() == ConstructorCall.NONE) {
            TypeInfo superType = symbols.types().currentType().parents().superType();

            if (superType != null) {
                // Looks up the no-argument constructor, whose signature is <init> with a VOID
                // return.
                MethodInfo defaultConstructor = superType.methods().get(SignatureFactory.create("<init>", TypeInfos.VOID));

                // Without a no-arg constructor on the super type the implicit super() call is invalid
                if (defaultConstructor == null) {
                    scope.markInvalid(this, new SemanticException(loc, I18nSupport.getLabel("invalid.default.constructor", superType)));
                }
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        final TypeStack.TypeContext context = emitter.getTypeStack().peek();

        // A this() call skips the initializers, leaving them to the delegated constructor's own
        // preamble; every other call kind emits them first.
        if (root.getConstructorCall() != ConstructorCall.THIS) {
            // Emit the class initializer statements wrapped in the init preamble
            emitter.emitStatementExecuted(context.getLoc(), false, false);
            SystemModeEmit.builder()
                .setType(context.getType().getType())
                .setBody(createInitPreamble(classStatements))
                .build()
                .emit(emitter);
        }

        // If this class has a NOOP constructor don't emit a super/this call for it.
        if (root == Statement.NOOP) {
            return;
        }

        // Location of the enclosing method, used for the synthesized super call to a parent other
        // than the base object type.
        final Loc loc = emitter.getMethodStack().peek().getMethodInfo().getLoc();
        TypeInfo parentType = context.getType().getType().parents().superType();

        // No explicit super/this call
        if (root.getConstructorCall() == ConstructorCall.NONE) {
            // Emit the super() call with NO arguments, or with a default message for exceptions.
            if (ExceptionTypeInfoUtil.isException(emitter)) {
                // Load 'this' onto the stack, mimics a super() call in a constructor
                // for a user-defined exception
                emitter.emitVar(Loc._SyntheticLoc(), 25, 0);
                // Pass a default message to the parent constructor
                emitter.push(Loc._SyntheticLoc(), "Script-thrown exception");

                // An ApexException parent is emitted as TypeInfos.EXCEPTION; any other parent is
                // used as is.
                TypeInfo parentTypeToEmit = TypeInfoEquivalence.isEquivalent(parentType, InternalTypeInfos.APEX_EXCEPTION)
                    ? TypeInfos.EXCEPTION
                    : parentType;

                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.constructor(
                    parentTypeToEmit,
                    TypeInfos.STRING));

                UserExceptionMethods.PUT_DEFAULT_MESSAGE.emit(emitter);
            } else if (!TypeInfoEquivalence.isEquivalent(InternalTypeInfos.APEX_OBJECT, parentType)) {
                // Load 'this' onto the stack, mimics a super() call
                emitter.emitVar(loc, 25, 0);
                emitter.emit(loc, ObjectMethods.constructor(parentType));
            } else {
                // Load 'this' onto the stack, mimics a super() call
                emitter.emitVar(Loc._SyntheticLoc(), 25, 0);
                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.constructor(InternalTypeInfos.APEX_OBJECT));
            }
        }
        // Explicit super/this invocation at the front of the constructor
        else {
            // Walks the body and, for each BlockStatement the walk finishes, emits its first
            // statement, which is the explicit super or this call that BlockStatement.emit filters
            // out.
            root.traverse(new AstVisitor<Scope>() {
                @Override
                public void visitEnd(BlockStatement node, Scope scope) {
                    node.emit(emitter, 0);
                }
            }, NoopScope.INSTANCE);
        }
    }

    private static Emit createInitPreamble(final List<Statement> classStatements) {
        return new Emit() {
            @Override
            public void emit(Emitter emitter) {
                TypeStack.TypeContext context = emitter.getTypeStack().peek();

                // Example: a type at V170 or V176 gets the transparent frame; one at V178 or later
                // does not.
                boolean pushTransparentFrame = VersionUtil.get(context.getType().getType()).isLessThan(Version.V178);

                // Only push a transparent frame when we're compiled under 178
                if (pushTransparentFrame) {
                    emitter.emit(Loc._SyntheticLoc(), SystemMethods.pushTransparentFrame());

                    emitter.getTryCatchFinallyStack().push(FINALLY_EMIT);
                    emitter.getTryCatchFinallyStack().startTryBlock();
                }

                // True when the type's version is V174 or lower, so a V170 type runs
                // InitializeUseBeforeDefinedVisitor over every class statement before emitting
                // them, while a V176 type skips it.
                if (Version.V174.isGreaterThanOrEqual(VersionUtil.get(context.getType().getType()))) {
                    InitializeUseBeforeDefinedVisitor visitor = new InitializeUseBeforeDefinedVisitor();
                    EmitScope emitContext = new EmitScope(emitter);
                    for (Statement statement : classStatements) {
                        statement.traverse(visitor, emitContext);
                    }
                }

                for (Statement statement : classStatements) {
                    statement.emit(emitter);
                }

                // Even with no initializers the body emits one instruction.
                if (classStatements.isEmpty()) {
                    // NOP
                    emitter.emit(Loc._SyntheticLoc(), 0);
                }

                // Closes the try block opened above and pops the finally entry pushed with
                // FINALLY_EMIT, in reverse order of the pushes.
                if (pushTransparentFrame) {
                    emitter.getTryCatchFinallyStack().endBlock();
                    emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
                }
            }
        };
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
