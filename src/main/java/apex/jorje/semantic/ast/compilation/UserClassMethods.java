/*
 * Generates the default constructor for a class that declares none. The createMethods method must
 * run with the class as the resolver's current type before validate or emit are called, since both
 * iterate the methods list that it fills. Until then, traverse visits no children. The generated
 * <init> loads this, invokes the superclass constructor in system mode, and emits the
 * ConstructorPreambleStatement with a no-op body. It then returns.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.ConstructorPreambleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class UserClassMethods implements AstNode {
    private final TypeInfo classType;
    private final Loc loc;
    /**
     * Stays null until createMethods runs; it becomes an empty list when the class already
     * declares a constructor.
     */
    private List<Method> methods;

    public UserClassMethods(Loc loc, TypeInfo classType) {
        this.classType = classType;
        this.loc = loc;
    }

    /**
     * A global constructor named <init> located at the class modifiers and generated as proxied
     * anonymous.
     */
    private Method createInit() {
        Statement root = new ConstructorPreambleStatement(loc, Statement.NOOP) {
            @Override
            public void emit(Emitter emitter) {
                Emit body = new Emit() {
                    @Override
                    public void emit(Emitter emitter) {
                        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                        // The superclass constructor comes from the class's parents, so the parent
                        // is initialized before the preamble runs.
                        emitter.emit(Loc._SyntheticLoc(), ObjectMethods.constructor(classType.parents().superType()));
                    }
                };
                SystemModeEmit.builder().setType(classType).setBody(body).build().emit(emitter);

                // Runs the inherited preamble emission after the super call, with Statement.NOOP
                // as its body.
                super.emit(emitter);
                // constructor will always be void
                emitter.emit(Loc._SyntheticLoc(), Opcodes.RETURN);
            }
        };

        Modifiers modifiers = Modifiers.builder().setLoc(classType.getModifiers().getLoc())
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.GLOBAL).build();

        return MethodFactory.create(
                StandardMethodInfo.builder().setDefiningType(classType).setConstructor()
                        .setName("<init>").setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED), root);
    }

    public void createMethods(SymbolResolver symbols) {
        ImmutableList.Builder<Method> builder = ImmutableList.builder();
        // Reads the constructors of the resolver's current type, so the caller must have pushed
        // this class first.
        if (symbols.types().currentType().methods().constructors().isEmpty()) {
            builder.add(createInit());
        }
        methods = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The null check lets traverse run before createMethods has been called; visitEnd still
        // fires.
        if (visitor.visit(this, scope) && methods != null) {
            for (Method method : methods) {
                method.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (Method method : methods) {
            method.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (Method method : methods) {
            method.emit(emitter);
        }
    }

    @Override
    public Loc getLoc() {
        // This node has no location of its own, so any request for one throws.
        throw new UnexpectedCodePathException();
    }

}
