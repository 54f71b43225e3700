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
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;
import org.objectweb.asm.Opcodes;

/**
 * Field declaration statements are actually very similar to variable declaration statements.
 */
public class FieldDeclarationStatement extends Statement {
    /**
     * Owning group of declarations; emit reads its modifiers to decide whether the field is
     * static.
     */
    private final FieldDeclarationStatements declarations;
    private final VariableDecl variableDecl;
    private final Expression store;
    private final Expression assignment;
    /**
     * Compile-time value of the initializer, or null when it has none; only used to skip
     * final-field initialization in the static initializer.
     */
    private final Object constant;
    /**
     * Resolved during validate; getLoc and emit dereference it, so both must run only after a
     * successful validate.
     */
    private FieldInfo fieldInfo;

    public FieldDeclarationStatement(FieldDeclarationStatements declarations, VariableDecl variableDecl) {
        this.declarations = declarations;
        this.variableDecl = variableDecl;

        Expr expr = JadtFactory.variableExpr(Optional._None(), new Identifier[]{variableDecl.name});
        // The store targets the field by its bare name, so it resolves against the current type
        // like any variable reference.
        store = AstNodeFactory.createStore(expr);

        assignment = variableDecl.assignment.match(new Optional.MatchBlock<Expr, Expression>() {
            @Override
            public Expression _case(Optional.Some<Expr> x) {
                return AstNodeFactory.create(x.value);
            }
            @Override
            public Expression _case(Optional.None<Expr> x) {
                return Expression.NOOP;
            }
        });

        // Computed from the raw initializer so it is available before and independent of
        // validation of the assignment expression.
        constant = ConstantValue.get(variableDecl.assignment);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The initializer is visited before the store, matching evaluation order: the value exists
        // before the field is written.
        if (visitor.visit(this, scope)) {
            assignment.traverse(visitor, scope);
            store.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Flags this store as the declaring write, so checks that forbid later writes to a final
        // field do not reject it.
        store.getOptions().isInitialStore = true;

        Variable variable = symbols.lookupVariableInfo(
            IdentifierContext.OBJECT,
            symbols.types().current(),
            variableDecl.name);
        // No field symbol was registered for this name; the rest of validation needs fieldInfo, so
        // stop here.
        if (variable == null) {
            scope.markInvalid(this);
            return;
        }
        assert variable instanceof FieldInfo;
        fieldInfo = (FieldInfo) variable;

        // The declaration is marked only while the initializer is validated, so a reference to the
        // field inside its own initializer can be detected.
        symbols.fields().setDeclaration(fieldInfo);
        assignment.validate(symbols, scope);
        symbols.fields().clearDeclaration();

        store.validate(symbols, scope);

        ErrorCollector errors = ErrorCollector.create();
        IdentifierValidator.get().validate(symbols, errors, variableDecl.name, IdentifierValidator.Type.VARIABLE);
        // Identifier errors are recorded but do not stop validation, so type errors in the same
        // declaration are still reported.
        scope.markInvalid(this, errors);

        if (scope.isInvalid(assignment, store)) {
            scope.markInvalid(this);
            return;
        }

        // A missing initializer has no type to check, so only real assignments go through the
        // conversion check.
        if (assignment != Expression.NOOP && !Distance.get().canAssign(symbols, assignment.getType(), fieldInfo.getType())) {
            scope.markInvalid(this, I18nSupport.getString("illegal.conversion", assignment.getType(), fieldInfo.getType()));
        }
    }

    @Override
    public void emit(final Emitter emitter) {

        // Field initializers are emitted into both static initialization and instance
        // construction; this flag tells which one is being generated.
        boolean isClinit = emitter.getMethodStack().peek().getMethodInfo().isStaticInitialization();

        if (assignment != Expression.NOOP) {
            // If the code is executing in a constructor for a class, and this
            // statement is initializing a final field, then this code will be
            // run twice initializing the final twice. Because we're faking
            // this logic by copying the code around, we cannot do this.
            // As an alternative, let's do the field assignment in the ctor
            // and let's make <clinit> do nothing in this case. We do still
            // need to get the constant value in however (we do bytecode
            // check to see if the final field is assigned twice)...
            if (isClinit && fieldInfo.getModifiers().is(ModifierTypeInfo.FINAL) && constant != null) {
                return;
            }

            // Recorded only after the early return above, so a skipped final constant does not
            // count as executed here.
            emitter.emitStatementExecuted(fieldInfo.getLoc(), true, false);

            // However, we also don't want to set the field in the ctor in the
            // case of static variables or in the case of trigger/anonymous
            // execute code ... so let's conditionally do that.
            if (!declarations.getModifiers().is(ModifierTypeInfo.STATIC) &&
                fieldInfo.getDefiningType().getUnitType() != UnitType.TRIGGER &&
                fieldInfo.getDefiningType().getUnitType() != UnitType.ANONYMOUS) {
                // Instance fields need the receiver (slot 0, this) under the value for the field
                // store; static, trigger and anonymous fields do not.
                emitter.emitVar(fieldInfo.getLoc(), Opcodes.ALOAD, 0);
            }

            assignment.emit(emitter);
            // Converts the initializer's type to the declared field type before the store, e.g. a
            // narrower value widened to the field's type.
            TypeConversion.emit(fieldInfo.getLoc(), emitter, assignment.getType(), fieldInfo.getType());
            store.emit(emitter);
        } else {
            // In the case that the current context is a <clinit> method
            // but the current statement is a non-static field, then we can
            // short-circuit and ignore assignment to a null value since this
            // would happen in the <init> method anyways.
            if (isClinit) {
                // A field with no initializer needs no work in static initialization.
                return;
            }

            emitter.emitStatementExecuted(fieldInfo.getLoc(), true, false);

            // Non-static field. If the code is declared in the context of an
            // anonymous inner class or a trigger, then the field is simply a
            // local variable stored on the stack.
            emitter.emit(fieldInfo.getLoc(), Opcodes.ACONST_NULL);
            // Decided by the enclosing class on the emitter stack rather than the field's defining
            // type.
            UnitType unitType = emitter.getClassStack().peek().getType().getUnitType();
            if (unitType == UnitType.ANONYMOUS || unitType == UnitType.TRIGGER) {
                store.emit(emitter);
            } else {
                // The pushed null is discarded so the operand stack stays balanced when nothing is
                // stored.
                emitter.emit(fieldInfo.getLoc(), Opcodes.POP);
            }
        }
    }

    @Override
    public Loc getLoc() {
        return fieldInfo.getLoc();
    }
}
