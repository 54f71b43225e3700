/*
 * Turns an anonymous block of statements into a compiled class whose statements run inside a
 * single generated static method named "execute". The constructor sorts each member of the block
 * into inner types, fields, properties, user methods and the execute body, keeping source order
 * within each list. traverse, validate and emit then walk those lists in the same fixed order:
 * inner types, fields, properties, methods, then the additional info. The body of execute reads
 * executeStatements only when its own traverse, validate or emit runs, and that field is assigned
 * at the end of the constructor.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.ImportDecl;
import apex.jorje.data.ast.PackageDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.Location;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Compilation of an anonymous block. Its statements are run by a generated static method
 * named "execute".
 */
public class AnonymousClass extends Compilation {
    /**
     * Empty package and import list given to each inner class, interface or enum body when it is
     * wrapped into a compilation unit of its own.
     */
    private static final Optional<PackageDecl> NO_PACKAGE_NAME = Optional._None();
    private static final List<ImportDecl> EMPTY_IMPORTS = Collections.emptyList();

    /**
     * Built from the source file and the block, this is the defining type for the generated and
     * user methods, fields and properties, and the enclosing type for every inner type.
     */
    private final CodeUnitDetails classType;
    private final Loc loc;
    private final List<Compilation> innerTypes;
    /**
     * Holds the generated execute method first, then user methods in source order.
     */
    private final Iterable<Method> methods;
    private final List<Property> properties;
    private final List<Field> fields;
    /**
     * Statement members plus the declaration statements of fields and properties, in source order;
     * together they form the body of execute.
     */
    private final List<AstNode> executeStatements;
    private final AdditionalInfo additionalInfo;

    public AnonymousClass(SourceFile source, CompilationUnit.AnonymousBlockUnit anonymousBlock) {
        this.loc = Location.from(anonymousBlock);

        this.classType = StandardTypeInfoImpl.builder()
            .setFileBase(source, anonymousBlock)
            .build()
            .getCodeUnitDetails();

        ImmutableList.Builder<AstNode> statementBuilder = ImmutableList.builder();
        ImmutableList.Builder<Field> fieldBuilder = ImmutableList.builder();
        ImmutableList.Builder<Method> methodBuilder = ImmutableList.builder();
        ImmutableList.Builder<Property> propertyBuilder = ImmutableList.builder();
        ImmutableList.Builder<Compilation> innerTypesBuilder = ImmutableList.builder();

        // execute is created before any member is read, so it comes first in methods; its body
        // reads executeStatements later, once that field has been assigned below.
        methodBuilder.add(execute());

        // Null members are filtered out first, and each remaining member is dispatched on its kind
        // by the switch block.
        for (Iterator<?> iterator = AstNodeFactory.filterNotNull(anonymousBlock.members.values).iterator(); iterator.hasNext();) {
            BlockMember member = (BlockMember) iterator.next();
            member._switch(new BlockMember.SwitchBlock() {
                public void _case(BlockMember.StmntBlockMember block) {
                    statementBuilder.add(AstNodeFactory.create(block.stmnt));
                }

                @Override
                public void _case(BlockMember.StaticStmntBlockMember stmntBlock) {
                    // Can't handle static members in anonymous classes.
                    throw new UnexpectedCodePathException();
                }

                public void _case(BlockMember.FieldMember member) {
                    // A field member adds two things: its declaration statement to the execute
                    // body, so initializers run there, and the field symbols defined on this
                    // class.
                    FieldDeclarationStatements statement = AstNodeFactory.create(member.variableDecls);
                    statementBuilder.add(statement);
                    fieldBuilder.addAll(FieldFactory.createFields(classType.getType(), member.variableDecls));
                }

                public void _case(BlockMember.MethodMember method) {
                    methodBuilder.add(MethodFactory.createUserMethod(classType.getType(), method.methodDecl));
                }

                public void _case(BlockMember.PropertyMember member) {
                    // A property member whose propertyDecl is null adds nothing to any list.
                    if (member.propertyDecl != null) {
                        FieldDeclarationStatements statement = AstNodeFactory.create(member);
                        statementBuilder.add(statement);
                        propertyBuilder.add(AstNodeFactory.create(classType, member.propertyDecl));
                    }
                }

                public void _case(BlockMember.InnerClassMember innerClass) {
                    // The body is wrapped as a standalone class unit with no package and no
                    // imports, and classType is passed in as its enclosing type.
                    CompilationUnit.ClassDeclUnit classDeclaration = CompilationUnit._ClassDeclUnit(NO_PACKAGE_NAME, EMPTY_IMPORTS, innerClass.body);
                    innerTypesBuilder.add(AstNodeFactory.create(source, classType, classDeclaration));
                }

                public void _case(BlockMember.InnerInterfaceMember innerInterface) {
                    CompilationUnit.InterfaceDeclUnit interfaceDeclaration = CompilationUnit._InterfaceDeclUnit(NO_PACKAGE_NAME, EMPTY_IMPORTS, innerInterface.body);
                    innerTypesBuilder.add(AstNodeFactory.create(source, classType, interfaceDeclaration));
                }

                public void _case(BlockMember.InnerEnumMember innerEnum) {
                    CompilationUnit.EnumDeclUnit enumDeclaration = CompilationUnit._EnumDeclUnit(NO_PACKAGE_NAME, EMPTY_IMPORTS, innerEnum.body);
                    innerTypesBuilder.add(AstNodeFactory.create(source, classType, enumDeclaration));
                }
            });
        }

        this.executeStatements = statementBuilder.build();
        this.innerTypes = innerTypesBuilder.build();
        this.fields = fieldBuilder.build();
        this.properties = propertyBuilder.build();
        this.methods = methodBuilder.build();

        // Carries the code unit and the finished property list; it is walked last in traverse,
        // validate and emit.
        this.additionalInfo = AdditionalInfo.builder()
            .setCodeUnit(classType)
            .setProperties(properties)
            .build();
    }

    /**
     * Builds the generated static method whose body is the block's top-level statements.
     */
    private Method execute() {
        // Holds the statements of the anonymous block; they become the body of a
        // generated static method named "execute".
        Statement root = new Statement() {
            // Visits each collected statement directly in the caller's scope, without pushing a
            // scope of its own.
            public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
                for (AstNode statement : executeStatements) {
                    statement.traverse(visitor, scope);
                }
            }

            // Keeps validating the remaining statements after one fails, so errors from all of
            // them are reported; the root itself is marked invalid if any statement is.
            public void validate(SymbolResolver symbols, ValidationScope scope) {
                scope.pushAnonymousPseudoBlock();
                try {
                    for (AstNode statement : executeStatements) {
                        statement.validate(symbols, scope);

                        if (scope.isInvalid(statement)) {
                            scope.markInvalid(this);
                        }
                    }
                } finally {
                    // Popped in finally so the pseudo block push stays balanced even when a
                    // statement's validate throws.
                    scope.popAnonymousPseudoBlock();
                }
            }

            public void emit(Emitter emitter) {
                // Emits a statement-executed marker at the block's location before any of the
                // statements.
                emitter.emitStatementExecuted(loc, false, false);

                // The statements are emitted with the proxy method table in proxy mode.
                emitter.getProxyMethodTable().setProxy(true);

                for (AstNode statement : executeStatements) {
                    statement.emit(emitter);
                }

                // Proxy mode is switched off again once the statements are emitted, so members
                // emitted after execute are not in proxy mode.
                emitter.getProxyMethodTable().setProxy(false);
            }

            public Loc getLoc() {
                return loc;
            }
        };

        // The method gets a copy of the class type's modifiers with EXPLICIT_STATEMENT_EXECUTED
        // and STATIC added.
        Modifiers newModifiers = classType.getType().getModifiers().copy()
            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.STATIC)
            .build();

        // Marked as internally generated, with void return type and this class as its defining
        // type.
        return MethodFactory.create(
            StandardMethodInfo.builder()
                .setDefiningType(classType.getType())
                .setReturnType(TypeInfos.VOID)
                .setName("execute")
                .setModifiers(newModifiers)
                .setGenerated(Generated.INTERNAL),
            root);
    }

    @Override
    public TypeInfo getType() {
        return classType.getType();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        // If the visitor declines this node, its children are skipped, but visitEnd and the scope
        // pop still run.
        if (visitor.visit(this, scope)) {
            for (Compilation cit : innerTypes) {
                cit.traverse(visitor, scope);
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
        scope.pop(this);
    }

    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);

        try {
            // When the class already has errors, it is marked invalid and none of its members are
            // validated; the finally block still pops the scope.
            if (scope.markInvalid(this, getErrors())) {
                return;
            }

            for (Compilation cit : innerTypes) {
                cit.validate(symbols, scope);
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
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Output for this class; outputs of inner types are collected into it as they are emitted.
        CompilationOutput.Builder output = CompilationOutput.builder(classType);

        TypeStack.TypeContext clazz = TypeStack.TypeContext.builder()
            .setCodeUnit(classType)
            .build();
        // The pushed type context is the one whose class writer supplies this class's bytes at the
        // end.
        emitter.getTypeStack().push(clazz);

        try {
            for (Compilation cit : innerTypes) {
                cit.emit(emitter);
                // Each inner type is emitted before this class's own members, and its output is
                // added to this output.
                output.add(cit.getOutput());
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

            // The proxy method table is emitted after every method, including execute, whose
            // statements were emitted in proxy mode.
            emitter.getProxyMethodTable().emit();
            additionalInfo.emit(emitter);
        } finally {
            // Done in finally, so the type context is popped and an output is set even when
            // emitting a member throws.
            emitter.getTypeStack().pop();
            output.setBytes(clazz.getClassWriter().toByteArray());
            setOutput(output.build());
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
