/*
 * Represents one variable of a local declaration statement and shares the type, type name and
 * modifiers of the enclosing VariableDeclarationStatements. createLocal must run first, because it
 * builds the LocalInfo and registers it with the resolver, and traverse, validate, emit and getLoc
 * all read that LocalInfo. The declaration is modelled as a store into an unqualified variable
 * expression with the variable's own name. The stored value comes from the initializer or, when
 * there is none, from a null constant.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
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

public class VariableDeclaration extends Statement {
    private final VariableDecl variable;
    /**
     * Store expression for the declared name, built from a variable expression with no qualifier
     * and a single identifier.
     */
    private final Expression store;
    private final Expression assignment;
    private final VariableDeclarationStatements declarations;
    /**
     * Receives any errors reported while the local is registered in createLocal; validate attaches
     * them to this node.
     */
    private final ErrorCollector errors;

    private LocalInfo localInfo;

    public VariableDeclaration(final VariableDeclarationStatements declarations,
                               final VariableDecl variable) {
        this.declarations = declarations;
        this.variable = variable;
        Expr expr = JadtFactory.variableExpr(Optional._None(), new Identifier[]{variable.name});
        store = AstNodeFactory.createStore(expr);
        // Expression.NOOP marks a missing initializer, and validate and emit test for it by
        // identity.
        assignment = variable.assignment.match(new Optional.MatchBlock<Expr, Expression>() {
            @Override
            public Expression _case(Optional.Some<Expr> some) {
                return AstNodeFactory.create(some.value);
            }

            @Override
            public Expression _case(Optional.None<Expr> none) {
                return Expression.NOOP;
            }
        });
        errors = ErrorCollector.create();
    }

    public ErrorCollector getErrors() {
        return errors;
    }

    public TypeRef getTypeNameUsed() {
        return declarations.getTypeName();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            // Only in a symbol scope is the variable marked as under declaration while its
            // initializer is visited, matching what validate does; other scopes simply visit the
            // initializer.
            if (scope instanceof SymbolScope) {
                SymbolResolver symbols = ((SymbolScope) scope).getSymbols();
                symbols.variables().peek().setDeclaration(localInfo);
                assignment.traverse(visitor, scope);
                symbols.variables().peek().clearDeclaration();
            }
            else {
                assignment.traverse(visitor, scope);
            }
            store.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Set before store.validate, so the store is validated with isInitialStore already true.
        store.getOptions().isInitialStore = true;

        scope.markInvalid(this, errors);
        // The declaration marker covers only the initializer; it is cleared before the store is
        // validated.
        symbols.variables().peek().setDeclaration(localInfo);

        assignment.validate(symbols, scope);

        symbols.variables().peek().clearDeclaration();
        store.validate(symbols, scope);

        ErrorCollector errors = ErrorCollector.create();
        // Checks that the declared name is acceptable as a variable identifier, using a fresh
        // collector so these errors stay separate from the registration errors attached above.
        IdentifierValidator.get().validate(symbols, errors, variable.name, IdentifierValidator.Type.VARIABLE);
        scope.markInvalid(this, errors);

        if (scope.isInvalid(assignment, store)) {
            scope.markInvalid(this);
        }
        else if (assignment != Expression.NOOP && !Distance.get().canAssign(symbols, assignment.getType(), declarations.getType())) {
            scope.markInvalid(this, I18nSupport.getLabel("illegal.assignment", assignment.getType(), declarations.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(localInfo.getLoc(), true, false);

        if (assignment != Expression.NOOP) {
            assignment.emit(emitter);
            // Converts or casts the initializer's value from its own type to the local's declared
            // type before the store consumes it.
            TypeConversion.emitOrCheckCast(localInfo.getLoc(), emitter, assignment.getType(), localInfo.getType());
        }
        else {
            // Without an initializer the variable is still stored, explicitly set to null.
            emitter.emit(localInfo.getLoc(), Opcodes.ACONST_NULL);
        }

        store.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return localInfo.getLoc();
    }

    public void createLocal(SymbolResolver symbols) {
        // Copies the shared modifiers and moves them to this variable's name, so each variable in
        // a declaration such as Integer a, b gets its own Modifiers carrying its own location.
        Modifiers myModifiers = declarations.getModifiers().copy().setLoc(variable.name.loc).build();
        myModifiers.resolve();

        localInfo = LocalInfo.builder()
                .setName(variable.name)
                .setDefiningType(symbols.types().currentType())
                .setType(declarations.getType())
                .setModifiers(myModifiers)
                .build();

        // Registration problems go into this node's collector instead of being raised here;
        // validate reports them later.
        symbols.variables().add(errors, localInfo);
    }

    public LocalInfo getLocalInfo() {
        return localInfo;
    }
}
