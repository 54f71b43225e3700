/*
 * Compiles a user-declared enum into its own class. The constructor decorates the parsed
 * declaration with type details, derives the constant modifiers, creates one field per member
 * identifier and builds seven methods whose bodies write bytecode directly. traverse and emit
 * handle the type's modifiers, then the fields, then the methods, then the additional info;
 * validate checks the enum itself first and leaves the modifiers until last. Each of the three
 * pushes this node onto a scope or type stack and pops it in a finally block. emit collects
 * everything in one class writer and stores its bytes as this unit's output.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.ParameterFactory;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.rule.RuleUtil;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ClassMethods;
import apex.jorje.semantic.bcl.EnumMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

public class UserEnum extends Compilation {
    // Original AST
    private final EnumDecl body;

    // Decorations
    private final CodeUnitDetails enumType;
    /**
     * The type's own modifiers plus FINAL and STATIC; shared by every constant field and by the
     * generated values() method.
     */
    private final Modifiers enumModifiers;
    /**
     * Member identifiers in declaration order; a name's position in this list is the ordinal the
     * static initializer passes, and values() returns the constants in the same order.
     */
    private final List<Identifier> enums;

    // Created nodes
    private final List<Field> fields;
    /**
     * The seven generated methods; list order sets the order in which they are traversed,
     * validated and emitted.
     */
    private final List<Method> methods;

    private final AdditionalInfo additionalInfo;

    public UserEnum(
            SourceFile source,
            CodeUnitDetails enclosingType,
            CompilationUnit.EnumDeclUnit compilationUnit) {
        body = compilationUnit.body;
        enumType = StandardTypeInfoImpl.builder()
                .setFileBase(source, compilationUnit, enclosingType)
                .build()
                .getCodeUnitDetails();
        enumModifiers = enumType.getType().getModifiers().copy()
                .addModifiers(ModifierTypeInfos.FINAL, ModifierTypeInfos.STATIC)
                .build();

        // One filtered collection feeds both enums and the field list, so every field has a
        // matching constant built in the static initializer.
        final Collection<Identifier> members = AstNodeFactory.filterNotNull(body.members.values);
        enums = ImmutableList.copyOf(members);
        fields = FieldFactory.createFields(enumType.getType(), enumModifiers, members);
        // The create helpers read enumType, enumModifiers and enums when they build the method
        // infos, and their bytecode bodies read them again at emit time, so those fields must be
        // assigned before this call.
        methods = ImmutableList.of(
                createClinit(),
                createInit(),
                createValues(),
                createValueOf(),
                createOrdinal(),
                createEquals(),
                createHashCode());

        additionalInfo = AdditionalInfo.builder().setCodeUnit(enumType).build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            // Children are visited only when visit returns true, but visitEnd runs either way; the
            // finally pops the scope even if a child throws.
            if (visitor.visit(this, scope)) {
                enumType.getType().getModifiers().traverse(visitor, scope);
                for (Field field : fields) {
                    field.traverse(visitor, scope);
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
            // Enum-level checks come first: the modifiers, the enum's name and the package
            // imports.
            RuleUtil.validateHasTopLevelModifiers(this);

            IdentifierValidator.get().validate(symbols, getErrors(), body.name, IdentifierValidator.Type.ENUM);
            PackageImportCalculator.get().resolve(getErrors(), enumType.getCompilationUnit());

            // If those checks recorded errors, the node is marked invalid and its members are not
            // validated; the finally block still pops the scope.
            if (scope.markInvalid(this, getErrors())) {
                return;
            }

            for (Field field : fields) {
                field.validate(symbols, scope);
            }
            for (Method method : methods) {
                method.validate(symbols, scope);
            }
            additionalInfo.validate(symbols, scope);
            enumType.getType().getModifiers().validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // One type context, and so one class writer, holds the class header, every field and every
        // method.
        TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setCodeUnit(enumType).build();
        emitter.getTypeStack().push(clazz);

        try {
            // The annotation visitor points at the class writer only while the type's modifiers
            // are emitted, so their annotations attach to the class; it is unset before fields and
            // methods are written.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());

            enumType.getType().getModifiers().emit(emitter);

            emitter.getAnnotationVisitor().unset();

            for (Field field : fields) {
                field.emit(emitter);
            }
            for (Method method : methods) {
                method.emit(emitter);
            }
            additionalInfo.emit(emitter);
        } finally {
            // Pop and output happen in the finally, so the output is set from the class writer's
            // bytes even when member emission throws.
            emitter.getTypeStack().pop();

            CompilationOutput output =
                    CompilationOutput.builder(enumType)
                            .setBytes(clazz.getClassWriter().toByteArray())
                            .build();
            setOutput(output);
        }
    }

    private Method createClinit() {
        // For each constant this runs NEW, DUP, pushes the name and the running ordinal, calls the
        // enum's constructor and stores the instance with PUTSTATIC. For enum Color {RED, GREEN},
        // RED is built with ("RED", 0) and GREEN with ("GREEN", 1). The body emits no return
        // instruction.
        Statement root = new SimpleStatement(SimpleStatement.Returnable.NO) {
            @Override
            public void emit(Emitter emitter) {
                int i = 0;
                for (Identifier name : enums) {
                    emitter.emitType(Loc._SyntheticLoc(), 187/*NEW*/, enumType.getType().getByteCodeName());
                    emitter.emit(Loc._SyntheticLoc(), 89/*DUP*/);
                    emitter.push(Loc._SyntheticLoc(), name.value);
                    emitter.push(Loc._SyntheticLoc(), i++);
                    emitter.emit(Loc._SyntheticLoc(), EnumMethods.constructor(enumType.getType()));
                    emitter.emitField(
                            Loc._SyntheticLoc(),
                            179/*PUTSTATIC*/,
                            enumType.getType().getByteCodeName(),
                            name.value,
                            enumType.getType().getTypeSignature());
                }
            }
        };

        // Static with no access modifier, because it serves as the class initializer "<clinit>".
        Modifiers modifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.STATIC)
                .build();
        return MethodFactory.create(
                StandardMethodInfo.builder()
                        .setDefiningType(enumType.getType())
                        .setReturnType(TypeInfos.VOID)
                        .setName("<clinit>")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    /**
     * Private constructor taking the name and the ordinal, the two values the static initializer
     * pushes. Slot 0 is this, slot 1 is the String name and slot 2 is the int ordinal, loaded with
     * ILOAD. The body hands these three to EnumMethods.constructor().
     */
    private Method createInit() {
        Statement root = new SimpleStatement(SimpleStatement.Returnable.NO) {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Loc._SyntheticLoc(), 25/*ALOAD*/, 0);
                emitter.emitVar(Loc._SyntheticLoc(), 25/*ALOAD*/, 1);
                emitter.emitVar(Loc._SyntheticLoc(), 21/*ILOAD*/, 2);
                emitter.emit(Loc._SyntheticLoc(), EnumMethods.constructor());
            }
        };

        Modifiers modifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.PRIVATE)
                .build();
        return MethodFactory.create(
                StandardMethodInfo.builder()
                        .setDefiningType(enumType.getType())
                        .setReturnType(TypeInfos.VOID)
                        .setName("<init>")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS)
                        .setParameters(
                                ParameterFactory.create("str", TypeInfos.STRING),
                                ParameterFactory.create("val", InternalTypeInfos.PRIMITIVE_INTEGER)),
                root);
    }

    /**
     * Builds a new list of the enum type and adds each constant, read with GETSTATIC, in
     * declaration order. Each add is preceded by DUP, so a list reference stays on the stack for
     * the next add. The list is then passed to readonly and returned.
     */
    private Method createValues() {
        TypeInfo list = GenericTypeInfoFactory.createList(enumType.getType());
        Statement root = new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitType(Loc._SyntheticLoc(), 187/*NEW*/, list);
                emitter.emit(Loc._SyntheticLoc(), 89/*DUP*/);
                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.constructor(list));
                for (Identifier name : enums) {
                    emitter.emit(Loc._SyntheticLoc(), 89/*DUP*/);
                    emitter.emitField(
                            Loc._SyntheticLoc(),
                            178/*GETSTATIC*/,
                            enumType.getType().getByteCodeName(),
                            name.value,
                            enumType.getType().getTypeSignature());
                    emitter.emit(Loc._SyntheticLoc(), ListMethods.addNoReturn(list));
                }
                // The DUP keeps a list reference on the stack below the readonly call, so ARETURN
                // has a value to return.
                emitter.emit(Loc._SyntheticLoc(), 89/*DUP*/);
                emitter.emit(Loc._SyntheticLoc(), ListMethods.readonly(list));
                emitter.emit(Loc._SyntheticLoc(), 176/*ARETURN*/);
            }
        };
        // values uses enumModifiers, so it carries the type's own modifiers plus FINAL and STATIC.
        return MethodFactory.create(
                StandardMethodInfo.builder()
                        .setDefiningType(enumType.getType())
                        .setReturnType(list)
                        .setName("values")
                        .setModifiers(enumModifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    /**
     * Resolves the enum's class by its bytecode name, then calls EnumMethods.valueOf with that
     * class and the string argument. The result is cast to the enum type before it is returned.
     */
    private Method createValueOf() {
        Statement root = new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                emitter.push(Loc._SyntheticLoc(), enumType.getType().getByteCodeName());
                emitter.emit(Loc._SyntheticLoc(), ClassMethods.forName());
                // valueOf is static, so slot 0 holds the str parameter, not this.
                emitter.emitVar(Loc._SyntheticLoc(), 25/*ALOAD*/, 0);
                emitter.emit(Loc._SyntheticLoc(), EnumMethods.valueOf(enumType.getType()));
                emitter.emitType(Loc._SyntheticLoc(), 192/*CHECKCAST*/, enumType.getType());
                emitter.emit(Loc._SyntheticLoc(), 176/*ARETURN*/);
            }
        };

        Modifiers modifiers = Modifiers.builder()
                .addModifiers(
                        ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                        ModifierTypeInfos.PUBLIC,
                        ModifierTypeInfos.STATIC)
                .build();
        return MethodFactory.create(
                StandardMethodInfo.builder()
                        .setDefiningType(enumType.getType())
                        .setReturnType(enumType.getType())
                        .setName("valueOf")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS)
                        .setParameters(ParameterFactory.create("str", TypeInfos.STRING)),
                root);
    }

    /**
     * Loads this, calls EnumMethods.ordinal, boxes the result to INTEGER because that is the
     * declared return type, and returns it.
     */
    private Method createOrdinal() {
        Statement root = new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Loc._SyntheticLoc(), 25/*ALOAD*/, 0);
                emitter.emit(Loc._SyntheticLoc(), EnumMethods.ordinal());
                emitter.box(TypeInfos.INTEGER);
                emitter.emit(Loc._SyntheticLoc(), 176/*ARETURN*/);
            }
        };

        Modifiers modifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.PUBLIC)
                .build();
        return MethodFactory.create(
                StandardMethodInfo.builder()
                        .setDefiningType(enumType.getType())
                        .setReturnType(TypeInfos.INTEGER)
                        .setName("ordinal")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    /**
     * Passes this and the obj argument to ObjectMethods.javaEquals, boxes the result to BOOLEAN to
     * match the declared return type, and returns it. The method is GLOBAL.
     */
    private Method createEquals() {
        Statement root = new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Loc._SyntheticLoc(), 25/*ALOAD*/, 0);
                emitter.emitVar(Loc._SyntheticLoc(), 25/*ALOAD*/, 1);
                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.javaEquals());
                emitter.box(TypeInfos.BOOLEAN);
                emitter.emit(Loc._SyntheticLoc(), 176/*ARETURN*/);
            }
        };

        Modifiers modifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addModifiers(ModifierTypeInfos.GLOBAL)
                .build();
        return MethodFactory.create(
                StandardMethodInfo.builder()
                        .setDefiningType(enumType.getType())
                        .setReturnType(TypeInfos.BOOLEAN)
                        .setName("equals")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS)
                        .setParameters(ParameterFactory.create("obj", TypeInfos.OBJECT)),
                root);
    }

    /**
     * Loads this, calls ObjectMethods.javaHashCode, boxes the result to INTEGER to match the
     * declared return type, and returns it. Like equals, the method is GLOBAL.
     */
    private Method createHashCode() {
        Statement root = new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Loc._SyntheticLoc(), 25/*ALOAD*/, 0);
                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.javaHashCode());
                emitter.box(TypeInfos.INTEGER);
                emitter.emit(Loc._SyntheticLoc(), 176/*ARETURN*/);
            }
        };

        Modifiers modifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addModifiers(ModifierTypeInfos.GLOBAL)
                .build();
        return MethodFactory.create(
                StandardMethodInfo.builder()
                        .setDefiningType(enumType.getType())
                        .setReturnType(TypeInfos.INTEGER)
                        .setName("hashCode")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    @Override
    public TypeInfo getType() {
        return enumType.getType();
    }

    @Override
    public Loc getLoc() {
        // Location of the parsed enum declaration, not of any generated member; generated
        // instructions all use synthetic locations.
        return body.loc;
    }
}
