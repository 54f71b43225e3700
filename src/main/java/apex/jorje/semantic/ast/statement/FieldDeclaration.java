/*
 * Models one variable of a field declaration statement. The constructor builds two expressions: a
 * store aimed at the field's name, and the initializer (`Expression.NOOP` when there is none). It
 * also computes a constant value from the initializer. `validate` resolves the field in the
 * current type and checks the initializer, the store, the name and assignability, in that order.
 * `emit` writes the initializer into the field, writes null for uninitialised fields in trigger or
 * anonymous units, or writes nothing. `fieldInfo` is filled only by `validate`, so `emit` and
 * `getLoc` need a successful `validate` first.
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
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.ConstantValue;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class FieldDeclaration extends Statement {
    private final FieldDeclarationStatements declarations;
    private final VariableDecl variableDecl;
    private final Expression store;
    private final Expression assignment;
    /**
     * A non-null value lets `emit` skip the assignment for a final field inside static
     * initialization.
     */
    private final Object constant;
    /**
     * Stays null until `validate` finds the variable; `getLoc` and `emit` dereference it.
     */
    private FieldInfo fieldInfo;

    public  FieldDeclaration(FieldDeclarationStatements declarations, VariableDecl variableDecl) {
        this.declarations = declarations;
        this.variableDecl = variableDecl;

        // Builds a synthetic unqualified variable expression from the declared name, so the field
        // is written through the ordinary store-expression path.
        final Expr expr = JadtFactory.variableExpr(Optional._None(), new Identifier[]{variableDecl.name});

        this.store = AstNodeFactory.createStore(expr);

        // `Expression.NOOP` is a sentinel that `validate` and `emit` compare by identity to detect
        // "no initializer".
        this.assignment = variableDecl.assignment.match(new Optional.MatchBlock<Expr, Expression>() {
            @Override
            public Expression _case(Optional.Some<Expr> x) {
                return AstNodeFactory.create(x.value);
            }

            @Override
            public Expression _case(Optional.None<Expr> x) {
                return Expression.NOOP;
            }
        });

        this.constant = ConstantValue.get(variableDecl.assignment);
    }

    public TypeRef getTypeNameUsed() {
        return declarations.getTypeName();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T data) {
        if (visitor.visit(this, data)) {
            assignment.traverse(visitor, data);
            store.traverse(visitor, data);
        }
        visitor.visitEnd(this, data);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The store is flagged as the field's initial store before it is validated.
        store.getOptions().isInitialStore = true;

        final Variable variable = symbols.lookupVariableInfo(IdentifierContext.OBJECT,
                symbols.types().currentType(),
                variableDecl.name );

        if (variable == null) {
            scope.markInvalid(this);
            return;
        }

        assert variable instanceof FieldInfo;
        fieldInfo = (FieldInfo)variable;

        // The initializer is validated while this field is registered as the declaration in
        // progress. The registration is cleared immediately afterwards, before the store is
        // validated.
        symbols.fields().setDeclaration(fieldInfo);
        assignment.validate(symbols, scope);
        symbols.fields().clearDeclaration();

        store.validate(symbols, scope);

        final ErrorCollector errors = ErrorCollector.create();
        // Naming errors go into a fresh collector that is handed to the scope. The method does not
        // return here, so the invalid-expression and assignability checks still run.
        IdentifierValidator.get().validate(symbols, errors, variableDecl.name, IdentifierValidator.Type.VARIABLE);

        scope.markInvalid(this, errors);

        // If either expression is invalid, the statement is marked invalid and the assignability
        // check is skipped.
        if (scope.isInvalid(assignment, store)) {
            scope.markInvalid(this);
            return;
        }

        // With no initializer there is nothing to assign, so no type check is made.
        if (assignment != Expression.NOOP) {
            if (!Distance.get().canAssign(symbols, assignment.getType(), fieldInfo.getType())) {
                final String message = I18nSupport.getLabel("illegal.assignment", assignment.getType(), fieldInfo.getType());
                scope.markInvalid(this, message);
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Reads whether the method currently on top of the emitter's method stack is the static
        // initializer.
        final boolean isClinit = emitter.getMethodStack().peek().getMethodInfo().isStaticInitialization();
        if (assignment != Expression.NOOP) {
            // Example: a final field whose initializer yields a non-null constant, emitted inside
            // static initialization, produces no code here at all.
            if (isClinit && fieldInfo.getModifiers().has(ModifierTypeInfos.FINAL) && constant != null) {
                return;
            }

            emitter.emitStatementExecuted(fieldInfo.getLoc(), true, false);
            // For instance fields outside trigger and anonymous units, `this` (slot 0) is pushed
            // as the receiver before the value. The order is receiver, then value, then
            // conversion, then store.
            if (!declarations.getModifiers().has(ModifierTypeInfos.STATIC)
                    && fieldInfo.getDefiningType().getUnitType() != UnitType.TRIGGER
                    && fieldInfo.getDefiningType().getUnitType() != UnitType.ANONYMOUS) {
                emitter.emitVar(fieldInfo.getLoc(), Opcodes.ALOAD, 0);
            }
            assignment.emit(emitter);

            // Converts or casts the initializer's value from its own type to the field's type
            // before the store consumes it.
            TypeConversion.emitOrCheckCast(fieldInfo.getLoc(), emitter, assignment.getType(), fieldInfo.getType());

            store.emit(emitter);

        } else if (!isClinit) {
            emitter.emitStatementExecuted(fieldInfo.getLoc(), true, false);
            final UnitType unitType = emitter.getType().getUnitType();
            if (unitType == UnitType.ANONYMOUS || unitType == UnitType.TRIGGER) {
                emitter.emit(fieldInfo.getLoc(), Opcodes.ACONST_NULL);
                store.emit(emitter);
            }
        }
    }

    @Override
    public Loc getLoc() {
        return fieldInfo.getLoc();
    }
}
