/*
 * Synthesizes extra methods for a user class: a clone method always, and an equals bridge, a
 * hashCode bridge and an implicit constructor when the class's declared methods call for them.
 * Callers pass each declared method through check, then call checkConstructor, which reads what
 * check accumulated. The compiler phases (buildSymbolTable, buildMemberTable, validate, emit) are
 * then forwarded to the four held nodes in the fixed order equals, hashCode, clone, constructor. A
 * node that was not synthesized stays AstNode.NOOP, so forwarding needs no null checks.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.ClassStack;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.statement.DefaultStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.ApexTypeInfo;
import apex.jorje.semantic.symbol.MethodInfo;
import apex.jorje.semantic.symbol.Modifiers;
import apex.jorje.semantic.symbol.Parameter;
import apex.jorje.semantic.symbol.PrimitiveTypeInfo;
import apex.jorje.semantic.symbol.SfdcModifier;
import apex.jorje.semantic.symbol.SymbolResolver;
import apex.jorje.semantic.symbol.TypeInfo;

import org.objectweb.asm.Opcodes;

public class DefaultClassMethods implements AstNode {
    /**
     * Clone body: loads this from slot 0, passes it to SystemMethods.cloneObject and returns the
     * reference left on the stack. It reads no per-class state, so one shared instance serves
     * every class.
     */
    private static final Statement CLONE_STATEMENT = new DefaultStatement() {
        @Override
        public void emit(EmitContext emitter) {
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.cloneObject());
            emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
        }
    };

    /**
     * Bridge methods carry the public and ACC_BRIDGE Java flags, while clone is only public; both
     * sets carry EXPLICIT_STATEMENT_EXECUTED.
     */
    private static final Modifiers BRIDGE_MODIFIERS =
        Modifiers.builder().addSfdcModifiers(SfdcModifier.EXPLICIT_STATEMENT_EXECUTED).addJavaModifiers(Opcodes.ACC_PUBLIC, Opcodes.ACC_BRIDGE).build();
    private static final Modifiers CLONE_MODIFIERS =
        Modifiers.builder().addSfdcModifiers(SfdcModifier.EXPLICIT_STATEMENT_EXECUTED).addJavaModifiers(Opcodes.ACC_PUBLIC).build();

    private final TypeInfo classType;
    private final Loc classLoc;
    private final AstNode cloneMethod;

    /**
     * Starts as NOOP and is replaced only when check sees a matching user method; a later match
     * replaces an earlier one.
     */
    private AstNode equalsMethod;
    private AstNode hashCodeMethod;
    /**
     * Accumulated with OR across check calls, so once any constructor is seen it stays true.
     */
    private boolean hasConstructor;
    private AstNode implicitConstructor;


    public DefaultClassMethods(ClassDecl clazz, TypeInfo classType) {
        classLoc = clazz.name.loc;
        this.classType = classType;
        cloneMethod = MethodFactory.createAnonymousMethod(classType, "clone", CLONE_MODIFIERS, ApexTypeInfo.OBJECT, CLONE_STATEMENT);
        equalsMethod = AstNode.NOOP;
        hashCodeMethod = AstNode.NOOP;
        implicitConstructor = AstNode.NOOP;
    }

    /**
     * Must be called for every declared method before checkConstructor, which relies on
     * hasConstructor being complete.
     */
    public void check(final MethodInfo method) {
        isEqualsMethod(method);
        isHashCodeMethod(method);
        hasConstructor |= method.isConstructor();
    }

    /**
     * Matches a case-insensitive name "equals", a Boolean return and exactly one Object parameter,
     * comparing the type singletons by identity. For example, "Boolean EQUALS(Object o)" matches,
     * but "Boolean equals(String s)" does not.
     */
    private void isEqualsMethod(final MethodInfo method) {
        if (method.getName().value.equalsIgnoreCase("equals") &&
                method.getType() == ApexTypeInfo.BOOLEAN &&
                method.getParameters().size() == 1 &&
                method.getParameters().get(0).getType() == ApexTypeInfo.OBJECT) {
            Statement root = new DefaultStatement() {
                @Override
                public void emit(EmitContext emitter) {
                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 1);
                    // The user's method name is passed as spelled, so a method declared as EQUALS
                    // is still the one that gets called.
                    emitter.emit(Loc._SyntheticLoc(), ObjectMethods.equalsBridge(classType, method.getName().value));
                    // Unboxes the Boolean result to a primitive, because the bridge returns a
                    // primitive boolean with IRETURN.
                    emitter.emit(Loc._SyntheticLoc(), BooleanMethods.booleanValue());
                    emitter.emit(Loc._SyntheticLoc(), Opcodes.IRETURN);
                }
            };

            // The bridge takes a single Object parameter named "object", which is why the body
            // loads slot 1.
            equalsMethod = MethodFactory.createBridgeMethod(classType, "equals", BRIDGE_MODIFIERS, PrimitiveTypeInfo.BOOLEAN, root, new Parameter("object", ApexTypeInfo.OBJECT));
        }
    }

    private void isHashCodeMethod(final MethodInfo method) {
       // Same test as for equals, but requires an Integer return and zero parameters.
       if (method.getName().value.equalsIgnoreCase("hashCode") &&
               method.getType() == ApexTypeInfo.INTEGER &&
               method.getParameters().size() == 0) {
           Statement root = new DefaultStatement() {
               @Override
               public void emit(EmitContext emitter) {
                   emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                   emitter.emit(Loc._SyntheticLoc(), ObjectMethods.hashCodeBridge(classType, method.getName().value));
                   // Unboxes the Integer result to a primitive int for IRETURN.
                   emitter.emit(Loc._SyntheticLoc(), IntegerMethods.intValue());
                   emitter.emit(Loc._SyntheticLoc(), Opcodes.IRETURN);
               }
           };

           hashCodeMethod = MethodFactory.createBridgeMethod(classType, "hashCode", BRIDGE_MODIFIERS, PrimitiveTypeInfo.INTEGER, root);
       }
    }


    /**
     * Builds a global no-argument "<init>" with a null return type, placed at the class name's
     * location, only when check saw no constructor.
     */
    public void checkConstructor() {
        if (!hasConstructor) {
            final Statement root = new DefaultStatement() {
                @Override
                public void emit(EmitContext emitter) {
                    // The superclass and the class's statements are read from the top of the class
                    // stack at emit time, so this must be emitted while the owning class's context
                    // is on top.
                    ClassStack.ClassContext clazz = emitter.getClassStack().peek();
                    TypeInfo parentType = clazz.getSuperClass();

                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                    // Invokes the parent constructor on this before running any class statements.
                    emitter.emit(Loc._SyntheticLoc(), ObjectMethods.constructor(parentType));
                    emitter.emitStatementExecuted(clazz.getLoc(), false, false);

                    // Emits the class's stored statements in order, between the super call and the
                    // final RETURN.
                    for (Statement statement : clazz.getStatements()) {
                        statement.emit(emitter);
                    }

                    emitter.emit(Loc._SyntheticLoc(), Opcodes.RETURN);
                }
            };

            root.setReturnable();
            Modifiers modifiers = Modifiers.builder().setLoc(classLoc).addSfdcModifiers(SfdcModifier.EXPLICIT_STATEMENT_EXECUTED, SfdcModifier.GLOBAL).build();
            implicitConstructor = MethodFactory.createAnonymousMethod(classType, "<init>", modifiers, null, root);
        }
    }

    /**
     * All four phases visit the nodes in the same order: equals, hashCode, clone, constructor.
     */
    @Override
    public void buildSymbolTable(SymbolResolver symbols) {
        equalsMethod.buildSymbolTable(symbols);
        hashCodeMethod.buildSymbolTable(symbols);
        cloneMethod.buildSymbolTable(symbols);
        implicitConstructor.buildSymbolTable(symbols);
    }

    @Override
    public void buildMemberTable(SymbolResolver symbols) {
        equalsMethod.buildMemberTable(symbols);
        hashCodeMethod.buildMemberTable(symbols);
        cloneMethod.buildMemberTable(symbols);
        implicitConstructor.buildMemberTable(symbols);
    }

    @Override
    public void validate(SymbolResolver symbols) {
        equalsMethod.validate(symbols);
        hashCodeMethod.validate(symbols);
        cloneMethod.validate(symbols);
        implicitConstructor.validate(symbols);
    }

    @Override
    public void emit(EmitContext emitter) {
        equalsMethod.emit(emitter);
        hashCodeMethod.emit(emitter);
        cloneMethod.emit(emitter);
        implicitConstructor.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return classLoc;
    }

}
