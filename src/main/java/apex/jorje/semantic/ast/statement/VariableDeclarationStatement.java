/*
 * Models one local variable declarator. The constructor builds a store expression that targets the
 * declared name, and an assignment expression that is Expression.NOOP when there is no
 * initializer. createLocal must run before traverse, validate, emit or getLoc, because it creates
 * localInfo, which all of them read. While the initializer is traversed in a SymbolScope or
 * validated, the current variable scope marks this local as the one being declared, and clears the
 * mark afterwards. emit pushes the converted initializer value, or null, and then runs the store.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;
import org.objectweb.asm.Opcodes;

public class VariableDeclarationStatement extends Statement {
    private final VariableDeclarationStatements declarations;
    private final VariableDecl variable;
    private final Expression store;
    private final Expression assignment;

    /**
     * Set only by createLocal and null until then, so getLoc and emit fail if createLocal has not
     * run first.
     */
    private LocalInfo localInfo;
    /**
     * Receives problems reported when createLocal registers the local, and validate later attaches
     * them to this statement.
     */
    private final ErrorCollector errors;

    public VariableDeclarationStatement(VariableDeclarationStatements declarations, VariableDecl variable) {
        this.declarations = declarations;
        this.variable = variable;

        Expr expr = JadtFactory.variableExpr(Optional._None(), new Identifier[]{variable.name});
        store = AstNodeFactory.createStore(expr);

        // Expression.NOOP stands for "no initializer", and validate and emit test for it by
        // identity.
        assignment = variable.assignment.match(new Optional.MatchBlock<Expr, Expression>() {
            @Override
            public Expression _case(Optional.Some<Expr> x) {
                return AstNodeFactory.create(x.value);
            }
            @Override
            public Expression _case(Optional.None<Expr> x) {
                return Expression.NOOP;
            }
        });

        this.errors = ErrorCollector.create();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            if (scope instanceof SymbolScope) {
                SymbolResolver symbols = ((SymbolScope) scope).getSymbols();

                // Brackets only the initializer, so names resolved inside it know which local is
                // being declared, and the store and later statements are not affected.
                symbols.variables().peek().setDeclaration(localInfo);
                assignment.traverse(visitor, scope);
                symbols.variables().peek().clearDeclaration();
            } else {
                assignment.traverse(visitor, scope);
            }

            store.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Flags the store as the variable's first write before the store is validated.
        store.getOptions().isInitialStore = true;
        scope.markInvalid(this, errors);

        symbols.variables().peek().setDeclaration(localInfo);
        assignment.validate(symbols, scope);
        symbols.variables().peek().clearDeclaration();

        store.validate(symbols, scope);

        // A separate collector for the identifier-name check, distinct from the registration
        // errors field of the same name.
        ErrorCollector errors = ErrorCollector.create();
        IdentifierValidator.get().validate(symbols, errors, variable.name, IdentifierValidator.Type.VARIABLE);
        scope.markInvalid(this, errors);

        // If either subexpression is invalid, the type check below is skipped, since their types
        // cannot be relied on.
        if (scope.isInvalid(assignment, store)) {
            scope.markInvalid(this);
            return;
        }

        // Checks the initializer against the type declared for the whole declaration group, not
        // per variable.
        if (assignment != Expression.NOOP && !Distance.get().canAssign(symbols, assignment.getType(), declarations.getType())) {
            scope.markInvalid(this, I18nSupport.getString("illegal.conversion", assignment.getType(), declarations.getType()));
        }
    }

    @Override
    public void emit(final Emitter emitter) {
        emitter.emitStatementExecuted(localInfo.getLoc(), true, false);
        if (assignment != Expression.NOOP) {
            assignment.emit(emitter);
            // Converts and casts the initializer's value to the local's type before the store
            // consumes it.
            TypeConversion.emitAndCheckCast(localInfo.getLoc(), emitter, assignment.getType(), localInfo.getType());
        } else {
            // With no initializer a null is pushed so the store always has a value, e.g. "Integer
            // x;" stores null into x.
            emitter.emit(localInfo.getLoc(), Opcodes.ACONST_NULL);
        }
        store.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return localInfo.getLoc();
    }

    public void createLocal(SymbolResolver symbols) {
        // Copies the group's modifiers but relocates them to this variable's name, so errors point
        // at the right declarator.
        Modifiers myModifiers = declarations.getModifiers().copy().setLoc(variable.name.loc).build();
        localInfo = LocalInfo.builder()
            .setName(variable.name)
            .setDefiningType(symbols.types().current())
            .setType(declarations.getType())
            .setModifiers(myModifiers)
            .build();
        symbols.variables().add(errors, localInfo);
    }
}
