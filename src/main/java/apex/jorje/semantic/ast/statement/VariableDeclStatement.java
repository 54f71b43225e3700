/*
 * Handles a local variable declaration, possibly with several declarators, inside a method body.
 * The constructor pairs each declarator with its initializer or Expression.NOOP and builds the
 * shared modifiers with EXPLICIT_STATEMENT_EXECUTED added. validate checks each initializer
 * against the declared type, then creates a LocalInfo for the declarator, adds it to the current
 * variable scope and stores it on the declaration. emit uses that stored LocalInfo, so validate
 * must run before emit; for each declarator it records an executed statement, pushes the converted
 * initializer value or null, and stores it.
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
import apex.jorje.semantic.exception.CompilationException;
import apex.jorje.semantic.symbol.member.LocalInfo;
import apex.jorje.semantic.symbol.member.Variable;
import apex.jorje.semantic.symbol.modifier.Modifiers;
import apex.jorje.semantic.symbol.modifier.SfdcModifier;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class VariableDeclStatement extends Statement {
    private final Stmnt.VariableDeclStmnt stmnt;
    private final Loc loc;
    private final List<VariableDeclaration> declarations; // Handle "int x = 1, y = 2;" case.
    private final Modifiers modifiers;

    public VariableDeclStatement(Stmnt.VariableDeclStmnt stmnt) {
        this.stmnt = stmnt;
        this.loc = Location.from(stmnt);

        ImmutableList.Builder<VariableDeclaration> builder = ImmutableList.builder();
        for (final VariableDecl variable : stmnt.variableDecls.decls) {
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

        this.modifiers = Modifiers.builder()
                .addSfdcModifiers(SfdcModifier.EXPLICIT_STATEMENT_EXECUTED)
                .setModifiers(stmnt.variableDecls.modifiers)
                .build();
    }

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
        // The declared type is resolved once and used both for checking initializers and as each
        // new local's type.
        final TypeInfo type = symbols.lookupTypeInfo(stmnt.variableDecls.type);

        for (final VariableDeclaration declaration : declarations) {
            declaration.variable.assignment._switch(new Optional.SwitchBlock<Expr>() {
                @Override public void _case(Optional.Some<Expr> x) {
                    declaration.assignment.validate(symbols);

                    // A negative distance means no conversion exists from the initializer's type
                    // to the declared type, which is reported as a compilation error.
                    int distance = TypeConversion.getDistance(declaration.assignment.getType(), type);
                    if (distance < 0) {
                        throw new CompilationException(
                                VariableDeclStatement.this,
                                String.format("Illegal conversion from %s to %s.", declaration.assignment.getType(), type));
                    }
                }

                @Override public void _case(Optional.None<Expr> x) {}
            });

            // Each declarator gets its own copy of the modifiers carrying its name's location, so
            // the shared modifiers are left unchanged.
            Modifiers myModifiers = modifiers
                    .copy()
                    .setLoc(declaration.variable.name.loc)
                    .build();
            LocalInfo localInfo = LocalInfo.builder()
                    .setName(declaration.variable.name)
                    .setClassType(symbols.types().current())
                    .setType(type)
                    .setModifiers(myModifiers)
                    .build();

            // Each local is added only after its own initializer has been validated, so in
            // "Integer x = 1, y = x;" the initializer of y is validated after x is already in
            // scope.
            symbols.variables().add(localInfo);
            // Kept on the declaration for emit, which reads the variable's type from it.
            declaration.variableInfo = localInfo;

            declaration.store.validate(symbols);
        }
    }

    @Override public void emit(EmitContext emitter) {
        for (final VariableDeclaration declaration : declarations) {
            final Variable variableInfo = declaration.variableInfo;
            // Unlike fields, every declarator records an executed statement, with or without an
            // initializer.
            emitter.emitStatementExecuted(declaration.variable.name.loc, true, false);

            declaration.variable.assignment._switch(new Optional.SwitchBlock<Expr>() {
                @Override public void _case(Optional.Some<Expr> x) {
                    declaration.assignment.emit(emitter);
                    // The initializer's value is converted to the local's declared type before the
                    // store.
                    TypeConversion.emit(declaration.variable.name.loc, emitter, declaration.assignment.getType(), variableInfo.getType());
                }

                @Override public void _case(Optional.None<Expr> x) {
                    // With no initializer null is pushed, so "Integer i;" stores null into the
                    // local.
                    emitter.emit(declaration.variable.name.loc, Opcodes.ACONST_NULL);
                }
            });

            // The store runs for every declarator and consumes the value pushed by either branch.
            declaration.store.emit(emitter);
        }
    }

    @Override public Loc getLoc() { return loc; }
}
