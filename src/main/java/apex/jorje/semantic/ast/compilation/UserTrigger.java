/*
 * Turns a parsed trigger declaration into a compilation whose loose body statements become a
 * generated void "invoke" method on a generated code-unit type, next to the fields, properties,
 * methods and inner types declared in the trigger. The constructor sorts every block member into
 * these lists once and appends the generated invoke and constructor methods. validate resolves the
 * target SObject and stores it in targetType, which emit then casts and hands to the compilation
 * output, so validate has to run first. traverse, validate and emit walk the same lists in a fixed
 * order and push this node onto a scope or type stack, popping it in a finally block.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Literal;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.MultiStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.TriggerUsage;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class UserTrigger extends Compilation {
    /**
     * Code-unit details built from the source file and the declaration; its type is the defining
     * type of every generated member and the enclosing type handed to each inner type.
     */
    private final CodeUnitDetails triggerType;
    private final Loc loc;
    private final Identifier name;
    private final Identifier targetName;
    /**
     * Resolved in the constructor; resolution errors go into this node's error list, which
     * validate later checks through markInvalid.
     */
    private final List<TriggerUsage> usages;

    /**
     * Statements in declaration order that make up the invoke body, including field declarations,
     * synthetic statement-executed markers and the null stores for properties.
     */
    private final List<AstNode> invokeStatements;
    // These are all the inner types of this trigger, things defined in
    // the trigger body (public enum Foo { ... }) for example
    private final List<Compilation> innerTypes;
    /**
     * User methods first, then the generated invoke and empty constructor appended by the
     * constructor.
     */
    private final List<Method> methods;
    private final List<Property> properties;
    private final List<Field> fields;
    private final AdditionalInfo additionalInfo;

    // Set on validate
    private TypeInfo targetType;

    /**
     * Each non-null member is dispatched through a SwitchBlock visitor that appends it to the
     * matching builder; the builders are frozen only after every member is handled.
     */
    public UserTrigger(SourceFile source, CompilationUnit.TriggerDeclUnit trigger) {
        super();

        this.loc = trigger.loc;
        this.name = trigger.name;
        this.triggerType = StandardTypeInfoImpl.builder()
                .setFileBase(source, trigger)
                .build().getCodeUnitDetails();

        this.targetName = trigger.target;
        // The parsed usages are resolved before the members, so usage errors are recorded even
        // when member creation throws.
        this.usages = TriggerUsageCalculator.get().resolve(getErrors(), trigger.usages);

        final ImmutableList.Builder<AstNode> invokeStatementsBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Compilation> innerTypesBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Method> methodBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Field> fieldBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Property> propertyBuilder = ImmutableList.builder();

        for (BlockMember member : AstNodeFactory.filterNotNull(trigger.members.values)) {
            member._switch(new BlockMember.SwitchBlock() {
                @Override
                public void _case(BlockMember.StmntBlockMember x) {
                    invokeStatementsBuilder.add(AstNodeFactory.create(x.stmnt));
                }

                @Override
                public void _case(BlockMember.StaticStmntBlockMember x) {
                    // Static blocks are not expected in a trigger.
                    throw new UnexpectedCodePathException();
                }

                @Override
                public void _case(BlockMember.FieldMember field) {
                    // A field member contributes twice: its declaration statement joins the invoke
                    // body and its field symbols are created on the trigger type.
                    final FieldDeclarationStatements statement = AstNodeFactory.create(field.variableDecls);
                    invokeStatementsBuilder.add(statement);
                    fieldBuilder.addAll(FieldFactory.createFields(triggerType.getType(), field.variableDecls));
                }

                @Override
                public void _case(BlockMember.MethodMember method) {
                        // Declared methods only become members; they add nothing to the invoke
                        // body.
                        methodBuilder.add(MethodFactory.createUserMethod(triggerType.getType(), method.methodDecl));
                    }

                @Override
                public void _case(BlockMember.PropertyMember property) {
                    // The property is initialized to null in the invoke body by storing
                    // a null literal into it, and the property itself is registered.
                    if (property.propertyDecl != null) {
                        // A property with a null declaration is skipped; otherwise a marker, a
                        // null literal and an unqualified store to the property's name are
                        // appended in that order.
                        invokeStatementsBuilder.add(
                                StatementExecuted.createSynthetic(property.propertyDecl.name.loc, true, false));

                        invokeStatementsBuilder.add(
                                new LiteralExpression(
                                        new Expr.LiteralExpr(Literal._NullLiteral(property.propertyDecl.name.loc))));

                        invokeStatementsBuilder
                                .add(
                                        VariableExpression.createStore(
                                                JadtFactory.variableExpr(
                                                        Optional._None(),
                                                        property.propertyDecl.name)
                                        )
                                );
                        // The property is registered against the trigger's code unit, separately
                        // from the statements that initialize it.
                        propertyBuilder.add(AstNodeFactory.create(triggerType, property.propertyDecl));
                    }
                }

                @Override
                public void _case(BlockMember.InnerClassMember innerClass) {
                    // Only inner classes get a synthetic marker in the invoke body; inner
                    // interfaces and enums add nothing to it.
                    invokeStatementsBuilder.add(
                            StatementExecuted.createSynthetic(innerClass.body.loc, false, false));
                    // Each inner type is rebuilt as a standalone compilation unit carrying the
                    // trigger's package name and imports, with triggerType as its enclosing type.
                    innerTypesBuilder
                            .add(AstNodeFactory.create(source, triggerType,
                                    CompilationUnit._ClassDeclUnit(trigger.packageName, trigger.imports, innerClass.body)));
                }

                @Override
                public void _case(BlockMember.InnerInterfaceMember innerInterface) {
                    innerTypesBuilder
                            .add(AstNodeFactory.create(source, triggerType,
                                    CompilationUnit._InterfaceDeclUnit(trigger.packageName, trigger.imports, innerInterface.body)));
                }

                @Override
                public void _case(BlockMember.InnerEnumMember innerEnum) {
                    innerTypesBuilder
                            .add(AstNodeFactory.create(source, triggerType,
                                    CompilationUnit._EnumDeclUnit(trigger.packageName, trigger.imports, innerEnum.body)));
                }
            });
        }
        this.invokeStatements = invokeStatementsBuilder.build();
        this.innerTypes = innerTypesBuilder.build();
        this.fields = fieldBuilder.build();
        this.properties = propertyBuilder.build();
        // Must follow the assignment of invokeStatements, because invoke() reads that field to
        // build its body.
        methodBuilder.add(invoke()).add(emptyConstructor());
        this.methods = methodBuilder.build();
        // Built after innerTypes and properties are assigned, since it is given those lists.
        this.additionalInfo =
            AdditionalInfo.builder()
                .setCodeUnit(triggerType)
                .setInnerTypes(innerTypes)
                .setProperties(properties)
                .build();
    }

    public Identifier getTargetName() {
        return targetName;
    }

    /**
     * The body is a MultiStatement over invokeStatements with a synthetic location; its custom
     * Emit writes a marker at the trigger name's location, then each statement in list order.
     */
    private Method invoke() {
        Statement root = new MultiStatement(
                Loc._SyntheticLoc(),
                invokeStatements,
                new Emit() {
                    @Override
                    public void emit(Emitter emitter) {
                        /*
                         * The statement-executed marker for the trigger name is emitted
                         * before the body statements.
                         */
                        emitter.emitStatementExecuted(name.loc, false, false);
                        for (AstNode statement : invokeStatements) {
                            statement.emit(emitter);
                        }
                    }
                });

        // The generated method is void, named "invoke", copies the trigger type's modifiers and is
        // flagged as internal and as the trigger's invoke method.
        return MethodFactory.create(
                StandardMethodInfo.builder()
                        .setDefiningType(triggerType.getType())
                        .setReturnType(TypeInfos.VOID)
                        .setName("invoke")
                        .setModifiers(triggerType.getType().getModifiers())
                        .setGenerated(Generated.INTERNAL)
                        .setTriggerInvoke(),
                root
        );
    }

    /**
     * Create an empty constructor for this trigger class.
     */
    Method emptyConstructor() {
        // Same defining type and modifiers as invoke, flagged as a constructor named "<init>" with
        // a NOOP body.
        return MethodFactory.create(
                StandardMethodInfo.builder()
                        .setDefiningType(triggerType.getType())
                        .setConstructor()
                        .setName("<init>")
                        .setModifiers(triggerType.getType().getModifiers())
                        .setGenerated(Generated.INTERNAL),
                Statement.NOOP
        );
    }

    @Override
    public TypeInfo getType() {
        return triggerType.getType();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Pushing before the try and popping in finally keeps the scope balanced even when a child
        // traversal throws.
        scope.push(this);
        try {
            // When visit returns false the children are skipped, but visitEnd still runs.
            if (visitor.visit(this, scope)) {
                triggerType.getType().getModifiers().traverse(visitor, scope);
                for (Compilation innerType : innerTypes) {
                    innerType.traverse(visitor, scope);
                }
                for (Field field : fields) {
                    field.traverse(visitor, scope);
                }
                for (Property property : properties) {
                    property.traverse(visitor, scope);
                }
                for (Method method : methods) {
                    method.traverse(visitor, scope);
                }
                additionalInfo.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            // Identifier and import errors land in getErrors(); if markInvalid rejects the node on
            // them, validation stops before the target is looked up.
            IdentifierValidator.get().validate(symbols, getErrors(), name, IdentifierValidator.Type.TRIGGER);
            PackageImportCalculator.get().resolve(getErrors(), triggerType.getCompilationUnit());
            if (scope.markInvalid(this, getErrors())) {
                return;
            }
            // The target is looked up by the plain value of its identifier.
            final TypeInfo foundTypeInfo = symbols.lookupTypeInfo(targetName.value);
            // An unresolved target marks the node invalid with the lookup's own errors and leaves
            // targetType null.
            if (!foundTypeInfo.isResolved()) {
                scope.markInvalid(this, UnresolvedErrorCalculator.getErrors(foundTypeInfo));
                return;
            }
            // A resolved type that is not a concrete SObject is rejected with the
            // invalid.trigger.object label and the type as argument.
            if (!SObjectTypeInfoUtil.isConcreteSObject(foundTypeInfo)) {
                scope.markInvalid(this, I18nSupport.getLabel("invalid.trigger.object", foundTypeInfo));
                return;
            }
            // Assigned only once every check has passed, so any early return leaves targetType
            // null.
            this.targetType = foundTypeInfo;

            // Children are validated only after the target is accepted; modifiers are checked last
            // here, whereas traverse and emit handle them first.
            for (Compilation innerType : innerTypes) {
                innerType.validate(symbols, scope);
            }
            for (Field field : fields) {
                field.validate(symbols, scope);
            }
            for (Property property : properties) {
                property.validate(symbols, scope);
            }
            for (Method method : methods) {
                method.validate(symbols, scope);
            }
            additionalInfo.validate(symbols, scope);
            triggerType.getType().getModifiers().validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        CompilationOutput.Builder output = CompilationOutput.builder(triggerType);
        // Relies on validate having accepted the target as a concrete SObject.
        output.setTriggerInfo((SObjectTypeInfo) targetType, usages);
        TypeStack.TypeContext clazz = TypeStack.TypeContext.builder()
                .setCodeUnit(triggerType).build();

        // The type context must be on the stack before the annotation visitor is pointed at its
        // class writer, so the modifiers' annotations are written to this trigger's class.
        emitter.getTypeStack().push(clazz);
        try {
            // The object context has been pushed, we can now emit annotations.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            triggerType.getType().getModifiers().emit(emitter);
            // Unset straight after the modifiers so that later members do not write annotations
            // onto the class.
            emitter.getAnnotationVisitor().unset();

            for (Compilation innerType : innerTypes) {
                innerType.emit(emitter);
                // Each inner type's output is read right after it emits and is added to this
                // trigger's output.
                output.add(innerType.getOutput());
            }
            for (Field field : fields) {
                field.emit(emitter);
            }
            for (Property property : properties) {
                property.emit(emitter);
            }
            for (Method method : methods) {
                method.emit(emitter);
            }

            additionalInfo.emit(emitter);
        } finally {
            // Runs even when an emit step throws, so the stack is popped and whatever the class
            // writer holds is still set as the output.
            emitter.getTypeStack().pop();
            output.setBytes(clazz.getClassWriter().toByteArray());
            setOutput(output.build());
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public TypeInfo getTargetType() {
        return targetType;
    }
}
