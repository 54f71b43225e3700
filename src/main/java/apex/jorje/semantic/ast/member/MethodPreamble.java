/*
 * Builds the statement placed at the start of a method body, chosen by whether the method is
 * abstract and by how it was generated. get() returns NOOP for abstract and bridge methods, and
 * otherwise asks Dependencies for an anonymous, user-method or constructor preamble. The
 * constructor preamble validates the class-level statements it was given. When emitted, it runs
 * the class's statements (unless the constructor starts with a THIS call) and then, if there is no
 * explicit constructor call, emits the implicit parent constructor call. The anonymous and user
 * preambles only emit, through DefaultStatement.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.ClassStack;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.DefaultStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.member.ConstructorCall;
import apex.jorje.semantic.symbol.member.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class MethodPreamble {
    private final MethodInfo method;
    private final Dependencies dependencies;
    private final Statement root;
    /**
     * Class-level statements, used only by the constructor preamble during validation.
     */
    private final List<Statement> classStatements;

    public MethodPreamble(MethodInfo method, Statement root, List<Statement> classStatements) {
        this(method, root, classStatements, new Dependencies());
    }

    /**
     * Lets a caller supply its own Dependencies, so the factories that build each kind of preamble
     * can be replaced.
     */
    public MethodPreamble(MethodInfo method, Statement root, List<Statement> classStatements, Dependencies dependencies) {
        this.method = method;
        this.root = root;
        this.classStatements = classStatements;
        this.dependencies = dependencies;
    }

    /**
     * The abstract check comes first, so an abstract method gets NOOP whatever its generated kind.
     */
    public Statement get() {
        if (method.getModifiers().isAbstract()) {
            return Statement.NOOP;
        }

        switch (method.getGenerated()) {
        case ANONYMOUS:
            return dependencies.anonymousMethod();

        case BRIDGE:
            return Statement.NOOP;

        case USER:
            return method.isConstructor() ? dependencies.constructor(root, classStatements) : dependencies.userMethod();

        // Any generated kind other than ANONYMOUS, BRIDGE and USER is treated as impossible and
        // raises UnreachableCodeException.
        default:
            throw new UnreachableCodeException();
        }
    }

    static class Dependencies {
        /**
         * The returned statement adds nothing to the symbol or member tables; its validate pass
         * only validates the class-level statements, in order, with the same resolver.
         */
        public Statement constructor(final Statement root, final List<Statement> classStatements) {
            return new Statement() {
                @Override public void buildSymbolTable(SymbolResolver symbols) {}

                @Override public void buildMemberTable(SymbolResolver symbols) {}

                @Override public void validate(SymbolResolver symbols) {
                    for (Statement statement : classStatements) {
                        statement.validate(symbols);
                    }
                }

                @Override public void emit(EmitContext emitter) {
                    // Location and class come from the tops of the method and class stacks, so
                    // this must be emitted while the constructor and its class are pushed on the
                    // emitter.
                    Loc loc = emitter.getMethodStack().peek().getMethodInfo().getLoc();
                    ClassStack.ClassContext clazz = emitter.getClassStack().peek();
                    String byteCodeName = clazz.getType().getByteCodeName();
                    emitter.emitAdditionalCodeLocation(loc, byteCodeName);

                    // superType may be null; the NONE branch below treats null the same as
                    // APEX_OBJECT.
                    TypeInfo parentType = clazz.getType().parents().superType();

                    // The class's own statements are emitted from the ClassContext, not from
                    // classStatements, and are skipped when the constructor starts with a THIS
                    // call.
                    if (root.getConstructorCall() != ConstructorCall.THIS) {
                        emitter.emitStatementExecuted(clazz.getLoc(), false, false);

                        for (Statement statement : clazz.getStatements()) {
                            statement.emit(emitter);
                        }

                        if (clazz.getStatements().isEmpty()) {
                            // If the class has no statements, emit a NOP so
                            // that the method has a non-zero size.
                            emitter.emit(Loc._SyntheticLoc(), Opcodes.NOP);
                        }
                    }

                    // NONE means the source names no constructor call, so the implicit parent call
                    // is emitted here; for any other call kind, a BlockStatement root is emitted
                    // through its two-argument emit with 0.
                    if (root.getConstructorCall() == ConstructorCall.NONE) {
                        // Exception classes load local 0, push the fixed message and call the
                        // exception constructor; a class whose direct parent is EXCEPTION also has
                        // the message written to its sfdc_detailMessage field.
                        if (clazz.isException()) {
                            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                            emitter.push(Loc._SyntheticLoc(), "Script-thrown exception");
                            emitter.emit(Loc._SyntheticLoc(), ExceptionMethods.constructor());
                            if (parentType == ApexTypeInfo.EXCEPTION) {
                                emitter.push(Loc._SyntheticLoc(), "Script-thrown exception");
                                emitter.emitField(Loc._SyntheticLoc(), Opcodes.PUTFIELD, byteCodeName, "sfdc_detailMessage", ApexTypeInfo.STRING.getTypeSignature());
                            }
                        } else if (parentType == null || parentType == ApexTypeInfo.APEX_OBJECT) {
                            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                            emitter.emit(Loc._SyntheticLoc(), ObjectMethods.constructor(ApexTypeInfo.APEX_OBJECT));
                        } else {
                            // Any other parent gets a call to that parent's constructor, tagged
                            // with the constructor's own source location instead of a synthetic
                            // one.
                            emitter.emitVar(loc, Opcodes.ALOAD, 0);
                            emitter.emit(loc, ObjectMethods.constructor(parentType));
                        }
                    } else if (root instanceof BlockStatement) {
                        ((BlockStatement) root).emit(emitter, 0);
                    }
                }

                // This statement reports no location of its own.
                @Override public Loc getLoc() { return null; }
            };
        }

        /**
         * The preamble for user-written methods records the method's code location and then calls
         * the test-limits setup.
         */
        public Statement userMethod() {
            return new DefaultStatement() {
                @Override public void emit(EmitContext emitter) {
                    Loc loc = emitter.getMethodStack().peek().getMethodInfo().getLoc();
                    String byteCodeName = emitter.getClassStack().peek().getType().getByteCodeName();
                    emitter.emitAdditionalCodeLocation(loc, byteCodeName);

                    emitter.emit(Loc._SyntheticLoc(), SystemMethods.setupTestLimits());
                }
            };
        }

        /**
         * The preamble for anonymous methods only records the method's code location.
         */
        public Statement anonymousMethod() {
            return new DefaultStatement() {
                @Override public void emit(EmitContext emitter) {
                    Loc loc = emitter.getMethodStack().peek().getMethodInfo().getLoc();
                    String byteCodeName = emitter.getClassStack().peek().getType().getByteCodeName();
                    emitter.emitAdditionalCodeLocation(loc, byteCodeName);
                }
            };
        }
    }
}
