/*
 * Builds the synthetic statement that opens a method body, chosen by the kind of method. For
 * user-defined constructors it validates and emits the class statements and then the superclass
 * constructor call. For the static initializer it emits a statement-executed marker at the class
 * location, and for any other method it returns Statement.NOOP. Emission reads the current class
 * from the ClassStack top, so that class's context must already be pushed. For older source
 * versions, class statements run inside a try block whose finally emit pops a transparent frame
 * pushed just before them.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.context.ClassStack;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.EmitScope;
import apex.jorje.semantic.ast.visitor.InitializeUseBeforeDefinedVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.List;

import org.objectweb.asm.Opcodes;

public class PreambleFactory {

    /**
     * Stateless and shared by every preamble; it is registered as the finally part of the try
     * block around the class statements.
     */
    private static final Emit FINALLY_EMIT = new Emit() {
        @Override
        public void emit(Emitter emitter) {
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.popTransparentFrame());
        }
    };

    private PreambleFactory() {
    }

    public static Statement create(
        MethodInfo methodInfo,
        Statement root,
        List<Statement> classStatements) {
        // Cases are checked in order. A constructor whose generated kind is user-defined gets the
        // init preamble. Otherwise a method named <clinit>, matched ignoring case, gets the clinit
        // preamble. Anything else, including constructors that aren't user-defined, gets NOOP.
        return methodInfo.isConstructor() && methodInfo.getGenerated().isUserDefined
            ? createInitPreamble(root, classStatements)
            : methodInfo.getName().equalsIgnoreCase("<clinit>")
                ? createClinitPreamble()
                : Statement.NOOP;
    }

    private static Statement createClinitPreamble() {
        return new SimpleStatement() {
            public void emit(Emitter emitter) {
                StatementExecuted.create(emitter.getClassStack().peek().getLoc(), false, false).emit(emitter);
            }
        };
    }

    public static Statement createInitPreamble(
        Statement root,
        List<Statement> classStatements
    ) {
        return new Statement() {
            // Written during validate and read during emit, so validate must run first. It stays
            // false if validation returns early on a missing default constructor.
            boolean isException = false;

            @Override
            public <T extends Scope> void traverse(AstVisitor<T> visitor, T context) {
                // no, we do not visit anything here.
            }

            @Override
            public void validate(SymbolResolver symbols, ValidationScope scope) {
                // The flag is reset in the finally block, so it is cleared even when a class
                // statement's validation throws or the method returns early.
                scope.setOutsideMethod(true);
                try {
                    for (Statement statement : classStatements) {
                        statement.validate(symbols, scope);
                    }

                    if (scope.isInvalid(classStatements)) {
                        scope.markInvalid(this);
                    }

                    // If the first statement isn't a chain call check to see
                    // if we have an accessible no-arg constructor that we can
                    // add on the end. Initializer blocks append to the end of these
                    // constructors.
                    if (root.getConstructorCall() == ConstructorCall.NONE) {
                        // A null super type skips the default-constructor check entirely.
                        TypeInfo superType = ((UserTypeInfo) symbols.types().current()).parents().superType();
                        if (superType != null) {
                            // Looks up a no-argument, void-returning <init> on the super type. If
                            // none exists, the preamble is marked invalid with the
                            // invalid.default.construct message, and validation stops before
                            // isException is computed.
                            MethodInfo defaultConstructor = superType.methods().get(
                                SignatureFactory.create("<init>", ApexTypeInfo.VOID));
                            if (defaultConstructor == null) {
                                scope.markInvalid(
                                    this,
                                    new SemanticException(
                                        scope.getMethod().getLoc(),
                                        I18nSupport.getString(
                                            "invalid.default.construct",
                                            new Object[] {superType})));
                                return;
                            }
                        }
                    }
                    isException = TypeInfoUtil.isException(symbols, symbols.types().current());
                } finally {
                    scope.setOutsideMethod(false);
                }
            }

            @Override
            public void emit(Emitter emitter) {
                ClassStack.ClassContext clazz = emitter.getClassStack().peek();

                // For any root whose constructor call isn't THIS, this emits a statement-executed
                // marker at the class location and then the class statements in system mode for
                // the current class.
                if (root.getConstructorCall() != ConstructorCall.THIS) {
                    emitter.emitStatementExecuted(clazz.getLoc(), false, false);
                    SystemModeEmit.builder()
                        .setType(clazz.getType())
                        .setBody(createInitPreamble(classStatements))
                        .build()
                        .emit(emitter);
                }

                // A NOOP root gets no superclass call or body, so emission ends after the class
                // statements.
                if (root == Statement.NOOP) return;

                Loc loc = emitter.getMethodStack().peek().getMethodInfo().getLoc();
                TypeInfo parentType = clazz.getType().parents().superType();

                // With no explicit call, one is supplied. Exception types emit the default-message
                // call instead of a super call. Other types load this (local 0) and call the super
                // type's no-arg constructor, using the method location unless the super type is
                // the Apex object root, which gets a synthetic location. With an explicit call, a
                // BlockStatement root is emitted with argument 0, and other roots emit nothing
                // more.
                if (root.getConstructorCall() == ConstructorCall.NONE) {
                    if (isException) { // it's actually is_a here.
                        UserExceptionMethods.PUT_DEFAULT_MESSAGE.emit(emitter);
                    } else if (!InternalTypeInfo.APEX_OBJECT.equals(parentType)) {
                        emitter.emitVar(loc, Opcodes.ALOAD, 0);
                        emitter.emit(loc, ObjectMethods.constructor(parentType));
                    } else {
                        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                        emitter.emit(Loc._SyntheticLoc(), ObjectMethods.constructor(InternalTypeInfo.APEX_OBJECT));
                    }
                } else if (root instanceof BlockStatement) {
                    ((BlockStatement)root).emit(emitter, 0);
                }
            }

            @Override
            public Loc getLoc() {
                return Loc._SyntheticLoc();
            }
        };
    }

    /**
     * Emits the class statements run on construction, wrapped in a transparent
     * frame for source versions older than V178.
     */
    private static Emit createInitPreamble(List<Statement> classStatements) {
        return new Emit() {
            public void emit(Emitter emitter) {
                ClassStack.ClassContext clazz = emitter.getClassStack().peek();
                // A version above V174 but below V178 gets the transparent frame but skips the
                // use-before-defined pass. One at or below V174 gets both, and V178 or later gets
                // neither.
                boolean pushTransparentFrame = clazz.getType().getSourceFile().getVersion().isLessThan(Version.V178);

                if(pushTransparentFrame) {
                    // push the transparent frame; it is popped again in the finally emit
                    emitter.emit(Loc._SyntheticLoc(), SystemMethods.pushTransparentFrame());
                    // FINALLY_EMIT is pushed before startTryBlock, so the frame pop becomes the
                    // finally part of the block closed below.
                    emitter.getTryCatchFinallyStack().push(FINALLY_EMIT);
                    emitter.getTryCatchFinallyStack().startTryBlock();
                }

                if(Version.V174.isGreaterThanOrEqual(clazz.getType().getSourceFile().getVersion())) {
                    // Run the use-before-defined initialization over the class statements first.
                    InitializeUseBeforeDefinedVisitor visitor = new InitializeUseBeforeDefinedVisitor();
                    EmitScope emitContext = new EmitScope(emitter);
                    for (Statement statement : classStatements) {
                        statement.traverse(visitor, emitContext);
                    }
                }

                // Statements are emitted in list order, after the use-before-defined pass when
                // that pass applies.
                for (Statement statement : classStatements) {
                    statement.emit(emitter);
                }

                // Emit a NOP when there are no class statements
                if(classStatements.isEmpty()) {
                    emitter.emit(Loc._SyntheticLoc(), Opcodes.NOP);
                }

                if(pushTransparentFrame) {
                    // Closes the try block opened above and removes its entry. This runs under the
                    // same flag as the push, so the push and pop stay paired.
                    emitter.getTryCatchFinallyStack().endBlock();
                    emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
                }
            }
        };
    }
}
