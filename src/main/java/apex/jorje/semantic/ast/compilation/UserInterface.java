/*
 * Represents a user-declared interface from its parsed declaration through to bytecode. The
 * constructor builds the interface's type info, generic when formal type arguments exist, and
 * turns each method member into an abstract method with shared modifiers. It then wraps those
 * methods in a BridgeMethodCreator and builds an AdditionalInfo. traverse, validate and emit each
 * push this node onto the scope or type stack and pop it in a finally block; each handles
 * modifiers, methods, bridge methods and additional info. emit writes into a fresh class writer
 * and records the bytes as this compilation's output even if emission throws.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersBuilder;
import apex.jorje.semantic.ast.modifier.rule.RuleUtil;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AbstractTypeInfo;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

/**
 * A user defined interface.
 */
public class UserInterface extends Compilation {
    /**
     * Code-unit details of the interface; getType() supplies the type info whose modifiers and
     * name the rest of the class uses.
     */
    private final CodeUnitDetails interfaceType;
    private final InterfaceDecl body;
    private final List<Method> methods;
    private final AstNode bridgeMethods;
    private final AdditionalInfo additionalInfo;

    public UserInterface(SourceFile source, CodeUnitDetails enclosingType,
            CompilationUnit.InterfaceDeclUnit compilationUnit) {
        this.body = compilationUnit.body;

        // Problems converting the type arguments go into getErrors(). An empty result selects the
        // non-generic builder below.
        List<TypeInfo> argTypes = ArgumentTypeCalculator.get()
                .toArgumentTypes(getErrors(), compilationUnit.body.formalTypeArguments);

        // If we have arg types, we know it's generic
        AbstractTypeInfo.Builder builder = argTypes.isEmpty()
                ? StandardTypeInfoImpl.builder()
                : GenericTypeInfo.builder().setTypeArguments(argTypes);

        this.interfaceType = builder
                .setFileBase(source, compilationUnit, enclosingType)
                .build()
                .getCodeUnitDetails();

        // create the methods
        ImmutableList.Builder<Method> methodsBuilder = ImmutableList.builder();

        // Interface methods are abstract, and global for global interfaces or public otherwise
        final ModifiersBuilder methodModifiers = Modifiers.builder()
                .addModifiers(
                        interfaceType.getType().getModifiers().has(ModifierTypeInfos.GLOBAL)
                                ? ModifierTypeInfos.GLOBAL
                                : ModifierTypeInfos.PUBLIC,
                        ModifierTypeInfos.ABSTRACT,
                        ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED
                );

        // Null members are dropped first. Every remaining member must be a MethodMember; any other
        // kind throws UnexpectedCodePathException.
        for (BlockMember member : AstNodeFactory.filterNotNull(body.members.values)) {
            member._switch(
                    new BlockMember.SwitchBlockWithDefault() {
                        public void _case(BlockMember.MethodMember method) {
                            // The shared builder's location is set to this method's name just
                            // before build is called for this method.
                            methodModifiers.setLoc(method.methodDecl.name.loc);
                            // Create the method for this member
                            methodsBuilder.add(MethodFactory.createUserMethod(interfaceType.getType(), methodModifiers.build(), method.methodDecl));
                        }

                        protected void _default(BlockMember unknown) {
                            throw new UnexpectedCodePathException();
                        }
                    }
            );
        }

        this.methods = methodsBuilder.build();
        compilationUnit.body.formalTypeArguments.match(
                new Optional.MatchBlock<GroupedList<Identifier>, List<Identifier>>() {
                    @Override
                    public List<Identifier> _case(Optional.Some<GroupedList<Identifier>> some) {
                        ImmutableList.Builder<Identifier> result = ImmutableList.builder();
                        for (Identifier u : some.value.values) {
                            result.add(u);
                        }
                        return result.build();
                    }

                    @Override
                    public List<Identifier> _case(Optional.None<GroupedList<Identifier>> n) {
                        return Collections.emptyList();
                    }
                });
        // create the bridge methods for the interface methods
        this.bridgeMethods = new BridgeMethodCreator(methods);

        // Holds extra per-code-unit data that is traversed, validated and emitted after the bridge
        // methods.
        this.additionalInfo = AdditionalInfo.builder()
                .setCodeUnit(interfaceType)
                .build();
    }

    /**
     * Popping in finally keeps the scope balanced if a visitor throws. Children are visited only
     * when visit returns true, but visitEnd always runs.
     */
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            if (visitor.visit(this, scope)) {
                interfaceType.getType().getModifiers().traverse(visitor, scope);
                for (Method method : methods) {
                    method.traverse(visitor, scope);
                }
                bridgeMethods.traverse(visitor, scope);
                additionalInfo.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    /**
     * Top-level modifiers, the interface name and package imports are all checked into getErrors()
     * before markInvalid. Any error there skips validating methods, bridges, additional info and
     * modifiers.
     */
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            RuleUtil.validateHasTopLevelModifiers(this);

            IdentifierValidator.get().validate(symbols, getErrors(), body.name, IdentifierValidator.Type.INTERFACE);

            // resolve the imports
            PackageImportCalculator.get().resolve(getErrors(), interfaceType.getCompilationUnit());

            if (scope.markInvalid(this, getErrors())) {
                return;
            }

            for (Method method : methods) {
                method.validate(symbols, scope);
            }
            bridgeMethods.validate(symbols, scope);
            additionalInfo.validate(symbols, scope);
            interfaceType.getType().getModifiers().validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    public void emit(Emitter emitter) {

        // Created before the try so the finally block can record output even when emission fails.
        CompilationOutput.Builder outputBuilder = CompilationOutput.builder(interfaceType);

        // push the interfaceType onto the stack
        // this is where we will collect byte code
        final TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setCodeUnit(interfaceType).build();
        // Methods and bridge methods emitted below write into this pushed type context.
        emitter.getTypeStack().push(clazz);
        try {
            // The annotation visitor points at the class writer only while the interface modifiers
            // emit, so their annotations land on the class; it is unset before methods are
            // emitted.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            interfaceType.getType().getModifiers().emit(emitter);
            emitter.getAnnotationVisitor().unset();

            for (Method method : methods) {
                method.emit(emitter);
            }
            bridgeMethods.emit(emitter);
            additionalInfo.emit(emitter);
        } finally {
            // pop the interfaceType off of the type stack
            emitter.getTypeStack().pop();
            // record the generated bytecode in the output
            outputBuilder.setBytes(clazz.getClassWriter().toByteArray());
            // Runs in finally, so output is set from whatever the class writer holds even after an
            // exception.
            setOutput(outputBuilder.build());
        }
    }

    /**
     * The interface declaration's location from the parsed body.
     */
    public Loc getLoc() {
        return body.loc;
    }

    public TypeInfo getType() {
        return interfaceType.getType();
    }
}
