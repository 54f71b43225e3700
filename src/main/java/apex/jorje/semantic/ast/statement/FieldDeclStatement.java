/*
 * Handles a field declaration, possibly with several declarators, as a class-level statement. The
 * constructor pairs each declarator with its initializer, or Expression.NOOP when there is none,
 * and builds modifiers from the source plus EXPLICIT_STATEMENT_EXECUTED. validate looks up the
 * already registered field for each declarator instead of creating one, stores it on the
 * declaration and type-checks the initializer; emit reads that stored Variable, so validate must
 * run first. In the static initializer, final fields with a constant initializer and fields
 * without an initializer emit nothing.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.parser.impl.Location;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.exception.CompilationException;
import apex.jorje.semantic.symbol.member.ConstantValue;
import apex.jorje.semantic.symbol.member.Variable;
import apex.jorje.semantic.symbol.modifier.Modifiers;
import apex.jorje.semantic.symbol.modifier.SfdcModifier;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class FieldDeclStatement extends Statement {
    private final Stmnt.VariableDeclStmnt stmnt;
    private final Loc loc;
    private final List<VariableDeclaration> declarations; // Handle "int x = 1, y = 2;" case.
    private final Modifiers modifiers;

    public FieldDeclStatement(Stmnt.VariableDeclStmnt stmnt) {
        this.stmnt = stmnt;
        this.loc = Location.from(stmnt);

        ImmutableList.Builder<VariableDeclaration> builder = ImmutableList.builder();
        for (final VariableDecl variable : stmnt.variableDecls.decls) {
            // Each declarator contributes exactly one VariableDeclaration, so declarations keeps
            // the source order and count.
            variable.assignment._switch(new Optional.SwitchBlock<Expr>() {
                @Override public void _case(final Optional.Some<Expr> x) {
                    builder.add(new VariableDeclaration(variable, AstNodeFactory.create(x.value)));
                }

                @Override public void _case(Optional.None<Expr> x) {
                    builder.add(new VariableDeclaration(variable, Expression.NOOP));
                }
            });
        }
        this.declarations = builder.build();

        // These modifiers are shared by every declarator; emit reads only isStatic from them.
        modifiers = Modifiers.builder()
                .addSfdcModifiers(SfdcModifier.EXPLICIT_STATEMENT_EXECUTED)
                .setModifiers(stmnt.variableDecls.modifiers)
                .build();
    }

    /**
     * The initializer is visited only when one exists, while the store is visited for every
     * declarator.
     */
    @Override public void buildSymbolTable(SymbolResolver symbols) {
        for (final VariableDeclaration declaration : declarations) {
            declaration.variable.assignment._switch(new Optional.SwitchBlock<Expr>() {
                @Override public void _case(Optional.Some<Expr> x) {
                    declaration.assignment.buildSymbolTable(symbols);
                }

                @Override public void _case(Optional.None<Expr> x) {}
            });

            declaration.store.buildSymbolTable(symbols);
        }
    }

    @Override public void buildMemberTable(SymbolResolver symbols) {}

    @Override public void validate(SymbolResolver symbols) {
        // The declared type is resolved once and used to check every declarator's initializer.
        final TypeInfo type = symbols.lookupTypeInfo(stmnt.variableDecls.type);

        for (final VariableDeclaration declaration : declarations) {
            // The field is looked up in the current type by name, so it must already be registered
            // there before this pass.
            Variable variableInfo = symbols.lookupVariableInfo(IdentifierContext.OBJECT, symbols.types().current(), declaration.variable.name.value);
            declaration.variableInfo = variableInfo;

            // The current type's field position is set only while this declarator's initializer is
            // validated and is removed before its store is validated.
            symbols.fieldPosition().put(symbols.types().current(), variableInfo.getPosition());
            declaration.variable.assignment._switch(new Optional.SwitchBlock<Expr>() {
                @Override public void _case(Optional.Some<Expr> x) {
                    declaration.assignment.validate(symbols);

                    // A negative distance means the initializer's type has no conversion to the
                    // field type, which is reported as "Illegal conversion from <initializer type>
                    // to <field type>."
                    int distance = TypeConversion.getDistance(declaration.assignment.getType(), type);
                    if (distance < 0) {
                        throw new CompilationException(
                                FieldDeclStatement.this,
                                String.format("Illegal conversion from %s to %s.", declaration.assignment.getType(), type));
                    }
                }

                @Override public void _case(Optional.None<Expr> x) {}
            });
            symbols.fieldPosition().remove(symbols.types().current());

            declaration.store.validate(symbols);
        }
    }

    @Override public void emit(final EmitContext emitter) {
        // The static initializer is recognised by the JVM's reserved method name "<clinit>".
        final boolean isClinit = emitter.getMethodStack().peek().getMethodInfo().getName().equals("<clinit>");

        for (final VariableDeclaration declaration : declarations) {
            final Variable variableInfo = declaration.variableInfo;
            declaration.variable.assignment._switch(new Optional.SwitchBlock<Expr>() {
                @Override public void _case(Optional.Some<Expr> x) {
                    // Final fields with a constant value are not emitted in clinit.
                    if (isClinit
                            && variableInfo.getModifiers().isFinal()
                            && ConstantValue.get(x) != null) {
                        return;
                    }

                    // Outside the skipped clinit case, each initialized declarator records an
                    // executed statement at its name before any value code.
                    emitter.emitStatementExecuted(declaration.variable.name.loc, true, false);

                    // Instance fields outside trigger units load local 0 as the object that
                    // receives the store; static fields and trigger fields push no target.
                    if (!modifiers.isStatic() && variableInfo.getClassType().getUnitType() != UnitType.TRIGGER) {
                        emitter.emitVar(declaration.variable.name.loc, Opcodes.ALOAD, 0);
                    }

                    // The initializer's value is converted from its own type to the field's type
                    // before the store, for example widening a narrower numeric initializer.
                    declaration.assignment.emit(emitter);
                    TypeConversion.emit(declaration.variable.name.loc, emitter, declaration.assignment.getType(), variableInfo.getType());

                    declaration.store.emit(emitter);
                }

                @Override public void _case(Optional.None<Expr> x) {
                    // Without an initializer, outside clinit only the statement is
                    // recorded, followed by a null push and pop.
                    if (isClinit) {
                        return;
                    }

                    emitter.emitStatementExecuted(declaration.variable.name.loc, true, false);
                    // Pushing null and popping it at once leaves the operand stack as it was and
                    // stores nothing into the field.
                    emitter.emit(declaration.variable.name.loc, Opcodes.ACONST_NULL);
                    emitter.emit(declaration.variable.name.loc, Opcodes.POP);
                }
            });
        }
    }

    @Override public Loc getLoc() { return loc; }

    /**
     * Reports the static modifier taken from the source modifiers.
     */
    public boolean isStatic() { return modifiers.isStatic(); }
}
