/*
 * Builds the semantic tree node for a user-declared Apex class from its parsed declaration, then
 * drives its traversal, validation and bytecode emission. The constructor sorts each block member
 * into static statements, instance statements, fields, methods, properties and nested type units.
 * It then adds a generated static initializer (top-level classes only) and a clone method. The
 * traverse, validate and emit methods walk these lists in fixed orders. The emit method pushes a
 * type context whose class writer collects this class's bytes, and stores them together with each
 * inner type's output. In an inner class, static blocks and nested types are recorded as semantic
 * errors rather than thrown.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.rule.RuleUtil;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AbstractTypeInfo;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class UserClass extends Compilation {
    /**
     * Parsed declaration; it supplies the members, the name location used for generated members,
     * and the optional superclass.
     */
    private final ClassDecl body;

    /**
     * Built once in the constructor: a generic type builder is used when the class declares formal
     * type arguments, otherwise a standard one.
     */
    private final CodeUnitDetails classType;

    private final List<Field> fields;
    private final List<Method> methods;
    private final List<Compilation> innerTypes;
    /**
     * Static statements become the body of the generated <clinit>; instance statements feed the
     * constructor preamble and so run for each new instance.
     */
    private final List<Statement> staticStatements;
    private final List<Statement> statements;
    private final List<Property> properties;

    /**
     * Exception methods when the class name is classified as an exception, otherwise a
     * UserClassMethods that can add a default constructor.
     */
    private final AstNode additionalMethods;
    private final AstNode bridgeMethods;
    private final AstNode preamble;
    private final AdditionalInfo additionalInfo;

    /**
     * A null enclosingType marks a top-level class; a non-null one marks an inner type and turns
     * on the inner-type restrictions below.
     */
    public UserClass(SourceFile source, CodeUnitDetails enclosingType, CompilationUnit.ClassDeclUnit compilationUnit) {
        body = compilationUnit.body;

        // Problems with the type arguments are added to this node's error list instead of being
        // thrown; an empty result selects the non-generic builder.
        List<TypeInfo> argumentTypeInfos = ArgumentTypeCalculator.get().toArgumentTypes(getErrors(),
                compilationUnit.body.formalTypeArguments);
        AbstractTypeInfo.Builder builder = argumentTypeInfos.isEmpty() ? StandardTypeInfoImpl.builder()
                : GenericTypeInfo.builder().setTypeArguments(argumentTypeInfos);
        classType = builder.setFileBase(source, compilationUnit, enclosingType).build().getCodeUnitDetails();

        ImmutableList.Builder<Statement> staticStatementBuilder = ImmutableList.builder();
        ImmutableList.Builder<Statement> statementBuilder = ImmutableList.builder();
        ImmutableList.Builder<Field> fieldBuilder = ImmutableList.builder();
        ImmutableList.Builder<Method> methodBuilder = ImmutableList.builder();
        ImmutableList.Builder<Property> propertyBuilder = ImmutableList.builder();
        ImmutableList.Builder<Compilation> innerTypesBuilder = ImmutableList.builder();

        // Null members are skipped, and members are visited in declaration order, so every list
        // below keeps source order.
        for (BlockMember member : AstNodeFactory.filterNotNull(body.members.values)) {
            member._switch(
                    new BlockMember.SwitchBlock() {

                        @Override
                        public void _case(BlockMember.StmntBlockMember x) {
                            statementBuilder.add(AstNodeFactory.create(x.stmnt));
                        }

                        @Override
                        public void _case(BlockMember.StaticStmntBlockMember x) {
                            // Static blocks are only accepted in a top-level class; in an inner
                            // class the statement is dropped and an error is recorded at its
                            // location.
                            if (enclosingType == null) {
                                staticStatementBuilder.add(AstNodeFactory.create(x.stmnt));
                            } else {
                                getErrors().add(
                                        new SemanticException(Location.from(x.stmnt),
                                                I18nSupport.getLabel("invalid.inner.type.no.static.blocks")));
                            }
                        }

                        @Override
                        public void _case(BlockMember.FieldMember field) {
                            FieldDeclarationStatements statement = AstNodeFactory.create(field.variableDecls);
                            // The declaration statement goes to the static or instance list by its
                            // STATIC modifier, but its fields are created and added in either
                            // case.
                            if (statement.getModifiers().has(ModifierTypeInfos.STATIC)) {
                                staticStatementBuilder.add(statement);
                            } else {
                                statementBuilder.add(statement);
                            }
                            fieldBuilder.addAll(FieldFactory.createFields(classType.getType(), field.variableDecls));
                        }

                        @Override
                        public void _case(BlockMember.MethodMember method) {
                            methodBuilder.add(MethodFactory.createUserMethod(classType.getType(), method.methodDecl));
                        }

                        @Override
                        public void _case(BlockMember.PropertyMember property) {
                            // A property member with no declaration is skipped without an error.
                            if (property.propertyDecl != null) {
                                Property theProperty = AstNodeFactory.create(classType, property.propertyDecl);

                                // Each non-static property adds a synthetic StatementExecuted at
                                // the property's name location to the instance statements; static
                                // properties add none.
                                if (!theProperty.getModifiers().has(ModifierTypeInfos.STATIC)) {
                                    statementBuilder.add(StatementExecuted.createSynthetic(property.propertyDecl.name.loc,
                                            true, false));
                                }

                                propertyBuilder.add(theProperty);
                            }
                        }

                        @Override
                        public void _case(BlockMember.InnerClassMember innerClass) {
                            // An inner class in a top-level class adds a synthetic statement to
                            // the static list and is built as its own class unit that reuses this
                            // unit's package name and imports and has this class as its enclosing
                            // type.
                            if (enclosingType == null) {
                                staticStatementBuilder.add(StatementExecuted.createSynthetic(innerClass.body.loc,
                                        false, false));
                                innerTypesBuilder.add(AstNodeFactory.create(source, classType, CompilationUnit._ClassDeclUnit(
                                        compilationUnit.packageName, compilationUnit.imports, innerClass.body)));
                            } else {
                                getErrors().add(
                                        new SemanticException(innerClass.body.loc,
                                                I18nSupport.getLabel("invalid.inner.type.no.inner.types")));
                            }
                        }

                        @Override
                        public void _case(BlockMember.InnerInterfaceMember innerInterface) {
                            // Inner interfaces follow the same rule as inner classes, but add no
                            // synthetic statement to the static list.
                            if (enclosingType == null) {
                                innerTypesBuilder.add(AstNodeFactory.create(source, classType, CompilationUnit._InterfaceDeclUnit(
                                        compilationUnit.packageName, compilationUnit.imports, innerInterface.body)));
                            } else {
                                getErrors().add(
                                        new SemanticException(innerInterface.body.loc,
                                                I18nSupport.getLabel("invalid.inner.type.no.inner.types")));
                            }
                        }

                        @Override
                        public void _case(BlockMember.InnerEnumMember innerEnum) {
                            // Inner enums are handled like inner interfaces.
                            if (enclosingType == null) {
                                innerTypesBuilder.add(AstNodeFactory.create(source, classType, CompilationUnit._EnumDeclUnit(
                                        compilationUnit.packageName, compilationUnit.imports, innerEnum.body)));
                            } else {
                                getErrors().add(
                                        new SemanticException(innerEnum.body.loc,
                                                I18nSupport.getLabel("invalid.inner.type.no.inner.types")));
                            }
                        }
                    });
        }

        // Lists are frozen only after every member is sorted; staticStatements is assigned before
        // createClinit, whose generated body reads the field.
        staticStatements = staticStatementBuilder.build();
        statements = statementBuilder.build();
        fields = fieldBuilder.build();
        // Only a top-level class gets a <clinit>; every class, inner or not, gets the generated
        // clone.
        if (enclosingType == null) {
            methodBuilder.add(createClinit());
        }
        methodBuilder.add(createClone());
        methods = methodBuilder.build();
        properties = propertyBuilder.build();
        innerTypes = innerTypesBuilder.build();

        // The preamble receives the finished instance statement list, including the synthetic
        // statements added for non-static properties.
        preamble = new ConstructorPreamble(statements);
        additionalMethods = TypeNameUtil.isException(classType.getType().getApexName()) ? new UserExceptionMethods(
                body.loc, classType.getType()) : new UserClassMethods(body.name.loc, classType.getType());
        // The bridge creator is handed the final method list, which includes the generated
        // <clinit> and clone.
        bridgeMethods = new BridgeMethodCreator(methods);
        additionalInfo = AdditionalInfo.builder().setCodeUnit(classType).setInnerTypes(innerTypes)
                .setProperties(properties).build();
    }

    /**
     * Returns the superclass reference from the extends clause, or null when the class declares
     * none.
     */
    public TypeRef getParentTypeRef() {
        return body.superClass.match(new Optional.MatchBlock<TypeRef, TypeRef>() {

            @Override
            public TypeRef _case(Optional.Some<TypeRef> x) {
                return x.value;
            }

            @Override
            public TypeRef _case(Optional.None<TypeRef> x) {
                return null;
            }
        });
    }

    /**
     * Shared by every class because it uses no per-class state: it loads local 0 (this), calls the
     * system clone, and returns the result.
     */
    private static final Statement CLONE_STATEMENT = new SimpleStatement() {

        @Override
        public void emit(Emitter emitter) {
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.cloneObject());
            emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
        }
    };

    private static final Modifiers CLONE_MODIFIERS = Modifiers.builder()
            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.PUBLIC).build();

    /**
     * The declared return type is the class itself while the emitted signature returns Object; the
     * method is public, duck-typed and generated as anonymous.
     */
    private Method createClone() {
        return MethodFactory.create(
                StandardMethodInfo.builder().setDefiningType(classType.getType()).setReturnType(classType.getType())
                        .setEmitSignature("clone", TypeInfos.OBJECT).setName("clone").setDuckTyped()
                        .setModifiers(CLONE_MODIFIERS).setGenerated(Generated.ANONYMOUS), CLONE_STATEMENT);
    }

    /**
     * The body delegates traverse, validate and emit to each static statement in order, so the
     * static-initializer order matches the declaration order.
     */
    private Method createClinit() {
        Statement root = new Statement() {
            @Override
            public final <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
                for (AstNode node : staticStatements) {
                    node.traverse(visitor, scope);
                }
            }

            @Override
            public final void validate(SymbolResolver symbols, ValidationScope scope) {
                for (AstNode node : staticStatements) {
                    node.validate(symbols, scope);
                }
            }

            @Override
            public void emit(Emitter emitter) {
                Emit body = new Emit() {
                    @Override
                    public void emit(Emitter emitter) {
                        for (Statement statement : staticStatements) {
                            statement.emit(emitter);
                        }
                    }
                };
                // Static statements are emitted inside a system-mode wrapper for this class.
                SystemModeEmit.builder().setType(classType.getType()).setBody(body).build().emit(emitter);
            }

            @Override
            public Loc getLoc() {
                return Loc._SyntheticLoc();
            }
        };

        // The modifiers take the class name's location.
        Modifiers modifiers = Modifiers.builder().setLoc(body.name.loc)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.STATIC).build();

        return MethodFactory.create(
                StandardMethodInfo.builder().setDefiningType(classType.getType()).setReturnType(TypeInfos.VOID)
                        .setName("<clinit>").setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS), root);
    }

    @Override
    public TypeInfo getType() {
        return classType.getType();
    }

    public List<Statement> getStatements() {
        return statements;
    }

    /**
     * The scope is pushed for the whole walk and popped in finally, so it stays balanced if a
     * child throws. Children are visited only when visit returns true, but visitEnd is always
     * called.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);

        try {
            if (visitor.visit(this, scope)) {
                classType.getType().getModifiers().traverse(visitor, scope);
                for (Compilation innerType : innerTypes) {
                    innerType.traverse(visitor, scope);
                }
                for (Field field : fields) {
                    field.traverse(visitor, scope);
                }
                for (Property property : properties) {
                    property.traverse(visitor, scope);
                }
                preamble.traverse(visitor, scope);
                for (Method method : methods) {
                    method.traverse(visitor, scope);
                }
                additionalMethods.traverse(visitor, scope);
                bridgeMethods.traverse(visitor, scope);
                additionalInfo.traverse(visitor, scope);
            }

            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    /**
     * Class-level checks run first: top-level modifiers, the identifier rules for the class name,
     * and package and import resolution. All of their errors go to this node's error list.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);

        try {
            RuleUtil.validateHasTopLevelModifiers(this);
            IdentifierValidator.get().validate(symbols, getErrors(), body.name, IdentifierValidator.Type.CLASS);
            PackageImportCalculator.get().resolve(getErrors(), classType.getCompilationUnit());
            // When markInvalid reports errors, no member is validated; the finally block still
            // pops the scope.
            if (scope.markInvalid(this, getErrors())) {
                return;
            }

            // The member order here differs from traverse: properties come before fields, and the
            // class modifiers are validated last.
            for (Compilation innerType : innerTypes) {
                innerType.validate(symbols, scope);
            }
            for (Property property : properties) {
                property.validate(symbols, scope);
            }
            for (Field field : fields) {
                field.validate(symbols, scope);
            }
            preamble.validate(symbols, scope);
            for (Method method : methods) {
                method.validate(symbols, scope);
            }
            additionalMethods.validate(symbols, scope);
            // The bridge methods are validated after the regular methods whose list they were
            // built from.
            bridgeMethods.validate(symbols, scope);
            additionalInfo.validate(symbols, scope);
            classType.getType().getModifiers().validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    /**
     * Output is built from the class details; the type context created here owns the class writer
     * that the members emit into.
     */
    @Override
    public void emit(Emitter emitter) {
        CompilationOutput.Builder output = CompilationOutput.builder(classType);
        TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setCodeUnit(classType).build();

        // The type context stays on the emitter's stack while members emit, so the members emit
        // into this class rather than an enclosing one.
        emitter.getTypeStack().push(clazz);
        try {
            // The annotation visitor points at this class's writer only while the class modifiers
            // emit, so that class-level annotations land on the class and nothing emitted later is
            // captured.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            classType.getType().getModifiers().emit(emitter);
            emitter.getAnnotationVisitor().unset();
            for (Compilation innerType : innerTypes) {
                // Each inner type emits its own class through its own type context, and its
                // finished output is added to this class's output.
                innerType.emit(emitter);
                output.add(innerType.getOutput());
            }
            for (Field field : fields) {
                field.emit(emitter);
            }
            for (Property property : properties) {
                property.emit(emitter);
            }
            // Additional methods, such as a default constructor, are emitted before the declared
            // methods.
            additionalMethods.emit(emitter);
            for (Method method : methods) {
                method.emit(emitter);
            }
            bridgeMethods.emit(emitter);
            additionalInfo.emit(emitter);
        } finally {
            emitter.getTypeStack().pop();
            // Runs in finally, so the type stack is popped and an output is set from the writer's
            // current bytes even when an emit step throws.
            output.setBytes(clazz.getClassWriter().toByteArray());
            setOutput(output.build());
        }
    }

    @Override
    public Loc getLoc() {
        return body.loc;
    }
}
