/*
 * Generates the synthetic members of a user-defined exception type. It can create up to four
 * constructors (no argument, message, cause, message plus cause), a getTypeName override, and, for
 * the base exception type only, initCause and getCause overrides. The constructor only records
 * settings; createMethods must run once, with a SymbolResolver on this exception type, before
 * validate or emit, because it builds the method list those walk. Every constructor body goes
 * through createStatement, which emits the superclass constructor call, then the preamble, then
 * the detail-message store for base exceptions, then RETURN. Errors for constructors the user
 * already declared are collected in createMethods and reported at validate time.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.ParameterFactory;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.modifier.InternalAnnotations;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersBuilder;
import apex.jorje.semantic.ast.statement.ConstructorPreambleStatement;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.ThrowableMethods;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.Label;

import static apex.jorje.data.Loc._SyntheticLoc;
import static apex.jorje.semantic.symbol.type.TypeInfos.EXCEPTION;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ARETURN;
import static org.objectweb.asm.Opcodes.IFNULL;
import static org.objectweb.asm.Opcodes.POP;
import static org.objectweb.asm.Opcodes.PUTFIELD;
import static org.objectweb.asm.Opcodes.RETURN;

public class UserExceptionMethods implements AstNode {

    /**
     * Passed to the superclass constructor by the no-argument and cause constructors, which have
     * no message argument. For base exceptions it is also stored in the detail-message field.
     */
    public static final String DEFAULT_MESSAGE = "Script-thrown exception";

    /**
     * Constructor signatures that createMethods looks up to see whether the user already declared
     * a constructor. All are void "<init>" methods and differ only in parameter types: none,
     * String, Exception, and String then Exception.
     */
    private static final Signature NONE = SignatureFactory.create("<init>", TypeInfos.VOID);
    private static final Signature MESSAGE = SignatureFactory.create("<init>", TypeInfos.VOID, STRING);
    private static final Signature CAUSE = SignatureFactory.create("<init>", TypeInfos.VOID, EXCEPTION);
    private static final Signature MESSAGE_CAUSE = SignatureFactory.create("<init>", TypeInfos.VOID, STRING, EXCEPTION);
    /**
     * Field on the exception's own bytecode class that PUT_MESSAGE and PUT_DEFAULT_MESSAGE write,
     * using the String type signature as its descriptor.
     */
    private static final String EXCEPTION_DETAIL_MESSAGE_FIELD_NAME = "sfdc_detailMessage";

    /**
     * PUT_MESSAGE reads local slot 1, so it is only valid in constructors whose first parameter is
     * the message String. PUT_DEFAULT_MESSAGE pushes a constant and so works in any constructor.
     */
    public static final Emit PUT_DEFAULT_MESSAGE = createPutMessage(false);
    private static final Emit PUT_MESSAGE = createPutMessage(true);

    /**
     * Shared by all four generated constructors: GLOBAL plus EXPLICIT_STATEMENT_EXECUTED, located
     * at the exception type's modifiers.
     */
    private final Modifiers constructorModifiers;
    private final TypeInfo exceptionType;
    private final TypeInfo parentCauseType;
    private final boolean isApexBaseException;
    /**
     * Filled by createMethods when a user-declared constructor clashes. validate hands it to
     * scope.markInvalid.
     */
    private final ErrorCollector errors;
    private final Loc loc;

    /**
     * Stays null until createMethods runs. traverse checks for null, but validate and emit iterate
     * it directly, so createMethods must come first.
     */
    private List<Method> methods;

    public UserExceptionMethods(Loc loc, TypeInfo exceptionType) {
        this.loc = loc;
        this.exceptionType = exceptionType;
        this.isApexBaseException = TypeNameUtil.isApexBaseException(exceptionType.getApexName());
        // Sets the cause type written into the superclass constructor descriptor by
        // causeConstructor and messageCauseConstructor: THROWABLE for the base exception,
        // EXCEPTION otherwise. The generated constructors still declare an EXCEPTION parameter in
        // both cases.
        this.parentCauseType = isApexBaseException ? InternalTypeInfos.THROWABLE : TypeInfos.EXCEPTION;
        this.constructorModifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.GLOBAL)
                .setLoc(exceptionType.getModifiers().getLoc())
                .build();
        this.errors = ErrorCollector.create();
    }

    /**
     * Builds the sequence that pushes this and a String, then stores it with PUTFIELD into the
     * class returned by emitter.getType(). PUTFIELD consumes both pushed values, so the stack ends
     * where it started. With hasMessage the value is local slot 1; without it the value is
     * DEFAULT_MESSAGE.
     */
    private static Emit createPutMessage(boolean hasMessage) {
        return new Emit() {
            public void emit(Emitter emitter) {
                TypeInfo type = emitter.getType();
                // push "this"
                emitter.emitVar(_SyntheticLoc(), ALOAD, 0);

                // push message argument
                if (hasMessage) {
                    emitter.emitVar(_SyntheticLoc(), ALOAD, 1);
                } else {
                    emitter.push(_SyntheticLoc(), DEFAULT_MESSAGE);
                }

                // store it in the field
                emitter.emitField(_SyntheticLoc(), PUTFIELD, type.getByteCodeName(), EXCEPTION_DETAIL_MESSAGE_FIELD_NAME,
                        STRING.getTypeSignature());
            }
        };
    }

    /**
     * Wraps a superclass-constructor call (body) in a preamble statement. hasMessage must be true
     * only when slot 1 of the constructor holds the message String, because it selects
     * PUT_MESSAGE, which loads that slot.
     */
    private Statement createStatement(Emit body, boolean hasMessage) {
        return new ConstructorPreambleStatement(
                loc,
                Statement.NOOP
        ) {

            public void emit(Emitter emitter) {
                // Non-base exceptions run the superclass call through a SystemModeEmit built for
                // exceptionType; base exceptions emit it as is.
                if (!isApexBaseException) {
                    SystemModeEmit.builder()
                            .setType(exceptionType)
                            .setBody(body)
                            .build()
                            .emit(emitter);
                } else {
                    body.emit(emitter);;
                }

                // The preamble, wrapping Statement.NOOP, is emitted after the superclass
                // constructor call.
                super.emit(emitter);

                // init the field for apex based exceptions
                if (isApexBaseException) {
                    if (hasMessage) {
                        PUT_MESSAGE.emit(emitter);
                    } else {
                        PUT_DEFAULT_MESSAGE.emit(emitter);
                    }
                }

                // Each step before this leaves the operand stack empty, so a plain RETURN ends the
                // void constructor.
                emitter.emit(_SyntheticLoc(), RETURN);
            }
        };
    }

    /**
     * Builds the no-argument constructor: it calls the superclass (String) constructor with
     * DEFAULT_MESSAGE and passes hasMessage false.
     */
    private Method noneConstructor() {
        Statement root = createStatement(new Emit() {
            public void emit(Emitter emitter) {
                // push "this"
                emitter.emitVar(_SyntheticLoc(), ALOAD, 0);

                // push the default message onto the stack
                emitter.push(_SyntheticLoc(), DEFAULT_MESSAGE);

                // call the parent constructor
                emitter.emit(_SyntheticLoc(), ObjectMethods.constructor(
                        exceptionType.parents().superType(),
                        STRING));
            }
        }, false);

        // No parameter types are set, so this method matches the NONE signature checked in
        // createMethods.
        return MethodFactory.create(StandardMethodInfo.builder()
                                            .setDefiningType(exceptionType)
                                            .setConstructor()
                                            .setName("<init>")
                                            .setModifiers(constructorModifiers)
                                            .setGenerated(Generated.ANONYMOUS_PROXIED),
                                    root);
    }

    /**
     * Builds the (String) constructor, which forwards slot 1 to the superclass (String)
     * constructor and, for base exceptions, stores the same value in the detail field.
     */
    private Method messageConstructor() {
        Statement root = createStatement(new Emit() {
            public void emit(Emitter emitter) {
                // push "this"
                emitter.emitVar(_SyntheticLoc(), ALOAD, 0);

                // push the message argument onto the stack
                emitter.emitVar(_SyntheticLoc(), ALOAD, 1);

                // call the parent constructor
                emitter.emit(_SyntheticLoc(), ObjectMethods.constructor(
                        exceptionType.parents().superType(),
                        STRING));
            }
        }, true);

        // The hidden STRING parameter gives this constructor the MESSAGE signature and puts the
        // message in slot 1.
        return MethodFactory.create(StandardMethodInfo.builder()
                                            .setDefiningType(exceptionType)
                                            .setConstructor()
                                            .setHiddenParameterTypes(STRING)
                                            .setName("<init>")
                                            .setModifiers(constructorModifiers)
                                            .setGenerated(Generated.ANONYMOUS_PROXIED),
                                    root);
    }

    /**
     * Builds the (Exception) constructor, which calls the superclass (String, parentCauseType)
     * constructor with DEFAULT_MESSAGE and the cause from slot 1.
     */
    private Method causeConstructor() {

        Statement root = createStatement(new Emit() {
            public void emit(Emitter emitter) {

                // push "this"
                emitter.emitVar(_SyntheticLoc(), ALOAD, 0);

                //push the default message onto the stack
                emitter.push(_SyntheticLoc(), DEFAULT_MESSAGE);

                // push the cause argument onto the stack
                emitter.emitVar(_SyntheticLoc(), ALOAD, 1);

                // call the parent constructor
                emitter.emit(_SyntheticLoc(), ObjectMethods.constructor(
                        exceptionType.parents().superType(),
                        STRING, parentCauseType));
            }
        }, false);

        // The hidden EXCEPTION parameter matches the CAUSE signature; slot 1 is the cause, which
        // is why hasMessage is false above.
        return MethodFactory.create(StandardMethodInfo.builder()
                                            .setDefiningType(exceptionType)
                                            .setConstructor()
                                            .setHiddenParameterTypes(EXCEPTION)
                                            .setName("<init>")
                                            .setModifiers(constructorModifiers)
                                            .setGenerated(Generated.ANONYMOUS_PROXIED),
                                    root);
    }

    /**
     * Builds the (String, Exception) constructor: message in slot 1, cause in slot 2, both
     * forwarded to the superclass (String, parentCauseType) constructor.
     */
    private Method messageCauseConstructor() {
        Statement root = createStatement(new Emit() {
            public void emit(Emitter emitter) {
                // push "this"
                emitter.emitVar(_SyntheticLoc(), ALOAD, 0);

                // push the message argument onto the stack
                emitter.emitVar(_SyntheticLoc(), ALOAD, 1);

                // push the cause argument onto the stack
                emitter.emitVar(_SyntheticLoc(), ALOAD, 2);

                // call the parent constructor
                emitter.emit(_SyntheticLoc(), ObjectMethods.constructor(
                        exceptionType.parents().superType(),
                        STRING, parentCauseType));
            }
        }, true);

        // The hidden parameters STRING, EXCEPTION match MESSAGE_CAUSE and fix the slot order
        // loaded above.
        return MethodFactory.create(StandardMethodInfo.builder()
                                            .setDefiningType(exceptionType)
                                            .setConstructor()
                                            .setHiddenParameterTypes(STRING, EXCEPTION)
                                            .setName("<init>")
                                            .setModifiers(constructorModifiers)
                                            .setGenerated(Generated.ANONYMOUS_PROXIED),
                                    root);
    }

    /**
     * public void initCause(Exception cause) {
     * Throwable thisCause = this.getCause();
     * if(thisCause != null)
     * throw new SystemCauseAlreadySetException();
     * <p>
     * return super.initCause(cause)
     * }
     *
     * @param methodModifiers - Modifiers of Throwable.initCause(_)
     */
    private Method initCause(Modifiers methodModifiers) {
        final Statement root = new SimpleStatement(SimpleStatement.Returnable.YES){

            @Override
            public void emit(Emitter emitter) {
                // Marks the code after the throw; control jumps here when getCause returned null.
                Label assertionMessage = new Label();

                // thisCause = this.getCause();
                emitter.emitVar(_SyntheticLoc(), ALOAD, 0);
                emitter.emit(_SyntheticLoc(), ThrowableMethods.getCause());

                // if (thisCause != null) {
                emitter.emitJump(_SyntheticLoc(), IFNULL, assertionMessage);

                // throw new SystemCauseAlreadySetException();
                emitter.emit(_SyntheticLoc(), SystemMethods.throwCauseAlreadySet());

                // }
                emitter.emit(assertionMessage);
                // return super.initCause(cause)
                emitter.emitVar(_SyntheticLoc(), ALOAD, 0);
                emitter.emitVar(_SyntheticLoc(), ALOAD, 1);

                emitter.emit(_SyntheticLoc(), ThrowableMethods.initCause());
                // we don't need to return this value from the method that
                // _this_ is overriding, so we pop it off the stack
                emitter.emit(_SyntheticLoc(), POP);
                emitter.emit(_SyntheticLoc(), RETURN);
            }
        };

        // Declared void with one EXCEPTION parameter named cause, which is the slot 1 loaded
        // above.
        return MethodFactory.create(
            StandardMethodInfo.builder()
            .setDefiningType(exceptionType)
            .setReturnType(TypeInfos.VOID)
            .setParameters(ParameterFactory.create("cause", TypeInfos.EXCEPTION))
            .setName("initCause")
            .setModifiers(methodModifiers)
            .setGenerated(Generated.ANONYMOUS),
            root
        );
    }

    /**
     * public Exception getCause() {
     * return super.getCause();
     * }
     *
     * @param methodModifiers - Modifiers of Throwable.getCause()
     */
    private Method getCause(Modifiers methodModifiers) {
        // Forwards to ThrowableMethods.getCause on this and returns the result, declared here as
        // EXCEPTION.
        final Statement root = new SimpleStatement(){

            @Override
            public void emit(Emitter emitter) {
                // return super.getCause()
                emitter.emitVar(_SyntheticLoc(), ALOAD, 0);

                emitter.emit(_SyntheticLoc(), ThrowableMethods.getCause());
                emitter.emit(_SyntheticLoc(), ARETURN);
            }
        };

        return MethodFactory.create(
            StandardMethodInfo.builder()
            .setDefiningType(exceptionType)
            .setReturnType(TypeInfos.EXCEPTION)
            .setName("getCause")
            .setModifiers(methodModifiers)
            .setGenerated(Generated.ANONYMOUS),
            root
        );
    }

    /**
     * public String getTypeName() {
     *     return typeName;
     * }
     *
     * @param methodModifiers - Modifiers of Throwable.getTypeName
     */
    private Method getTypeName(final Modifiers methodModifiers) {
        final Statement root = new SimpleStatement(){
            @Override
            public void emit(Emitter emitter) {
                // Pushes the type's Apex name as a constant, so each exception type returns its
                // own name without storing it in a field.
                emitter.push(_SyntheticLoc(), exceptionType.getApexName());
                emitter.emit(_SyntheticLoc(), ARETURN);
            }
        };

        return MethodFactory.create(
            StandardMethodInfo.builder()
            .setDefiningType(exceptionType)
            .setReturnType(TypeInfos.STRING)
            .setName("getTypeName")
            .setModifiers(methodModifiers)
            .setGenerated(Generated.ANONYMOUS),
            root
        );
    }

    /**
     * For each of the four constructor signatures, looked up in currentType(): if absent, the
     * constructor is generated. If present and the code unit's isTrusted() is false, an error is
     * recorded at the user's constructor. If present and isTrusted() is true, the user's
     * constructor is kept silently. Example: a user (String) constructor in such a unit gives one
     * error, and the other three constructors are generated. The list order is constructors, then
     * initCause and getCause for base exceptions, then getTypeName, so it holds between one and
     * seven methods.
     */
    public void createMethods(SymbolResolver symbols) {
        ImmutableList.Builder<Method> methodBuilder = ImmutableList.builder();

        boolean isTrusted = symbols.types().currentCodeUnit().isTrusted();

        // if the user didn't define a constructor, then create one
        MethodInfo existingMethod = symbols.types().currentType().methods().get(NONE);
        if (existingMethod == null) {
            methodBuilder.add(noneConstructor());
        } else if (!isTrusted) {
            errors.add(new SemanticException(
                    existingMethod.getLoc(),
                    I18nSupport.getLabel("invalid.exception.constructor.already.defined", NONE)
            ));
        }

        existingMethod = symbols.types().currentType().methods().get(MESSAGE);
        if (existingMethod == null) {
            methodBuilder.add(messageConstructor());
        } else if (!isTrusted) {
            errors.add(new SemanticException(
                    existingMethod.getLoc(),
                    I18nSupport.getLabel("invalid.exception.constructor.already.defined", MESSAGE)
            ));
        }

        existingMethod = symbols.types().currentType().methods().get(CAUSE);
        if (existingMethod == null) {
            methodBuilder.add(causeConstructor());
        } else if (!isTrusted) {
            errors.add(new SemanticException(
                    existingMethod.getLoc(),
                    I18nSupport.getLabel("invalid.exception.constructor.already.defined", CAUSE)
            ));
        }

        existingMethod = symbols.types().currentType().methods().get(MESSAGE_CAUSE);
        if (existingMethod == null) {
            methodBuilder.add(messageCauseConstructor());
        } else if (!isTrusted) {
            errors.add(new SemanticException(
                    existingMethod.getLoc(),
                    I18nSupport.getLabel("invalid.exception.constructor.already.defined", MESSAGE_CAUSE)
            ));
        }

        // Built once and shared by initCause, getCause and getTypeName.
        Modifiers visibleMethodModifiers = createVisibleMethodModifiers(symbols);

        if(isApexBaseException) {
            // exclusive methods, initCause and getCause
            methodBuilder.add(
                    initCause(visibleMethodModifiers),
                    getCause(visibleMethodModifiers)
            );
        }

        // getTypeName
        methodBuilder.add(getTypeName(visibleMethodModifiers));

        this.methods = methodBuilder.build();
    }

    /**
     * Create the modifiers of the overriding methods from java.lang.Throwable, global for global types and public
     * otherwise
     */
    private Modifiers createVisibleMethodModifiers(final SymbolResolver symbols) {

        // Visibility follows the exception type: GLOBAL if the type is global, otherwise PUBLIC.
        // OVERRIDE and VIRTUAL are added to every override. Unlike constructorModifiers, these are
        // built against the resolver.
        ModifiersBuilder modifiersBuilder = Modifiers.builder()
            .addModifiers(
                exceptionType.getModifiers().has(ModifierTypeInfos.GLOBAL) ? ModifierTypeInfos.GLOBAL : ModifierTypeInfos.PUBLIC,
                ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                ModifierTypeInfos.OVERRIDE,
                ModifierTypeInfos.VIRTUAL)
            .setLoc(exceptionType.getModifiers().getLoc());

        // Only base exceptions get the extra internal annotation on these overrides.
        if (isApexBaseException) {
            modifiersBuilder.addAnnotation(InternalAnnotations.APEX_SFDC_ONLY_FALSE);
        }

        return modifiersBuilder.build(symbols);
    }

    /**
     * visitEnd runs even when visit returns false. Before createMethods, only visit and visitEnd
     * happen.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            if (methods != null) {
                for (Method method : methods) {
                    method.traverse(visitor, scope);
                }
            }
        }
        visitor.visitEnd(this, scope);
    }

    /**
     * If markInvalid accepts the collected constructor errors, none of the generated methods are
     * validated.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (scope.markInvalid(this, errors)) {
            return;
        }

        for (Method method : methods) {
            method.validate(symbols, scope);
        }
    }

    /**
     * Methods are emitted into whatever type context the emitter currently holds; this node opens
     * no class of its own.
     */
    @Override
    public void emit(Emitter emitter) {
        for (Method method : methods) {
            method.emit(emitter);
        }
    }

    /**
     * This node has no location of its own; loc is used only for the constructor preamble
     * statements.
     */
    @Override
    public Loc getLoc() {
        throw new UnexpectedCodePathException();
    }
}
