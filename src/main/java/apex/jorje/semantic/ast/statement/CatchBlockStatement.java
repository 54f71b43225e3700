/*
 * Models one catch clause: the caught exception parameter, its body and a scope for locals
 * declared in the body. createLocal must run before validate or emit, since both read the variable
 * it builds. validate checks the body inside the catch's local scope and requires the parameter
 * type to be resolved and to be an exception type. emit writes the handler code and registers it
 * against the enclosing try block through the emitter's try/catch/finally stack.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TryCatchFinallyStack;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

public class CatchBlockStatement extends Statement {
    private final Loc loc;
    private final FormalParameter exception;
    private final Statement statement;
    private final LocalVariableScope locals;
    /**
     * Collects errors raised while adding the catch variable in createLocal; validate reports them
     * against this node.
     */
    private final ErrorCollector errors;
    /**
     * Set by createLocal; null until then.
     */
    private LocalInfo variable;

    public CatchBlockStatement(CatchBlock catchBlock) {
        this.loc = Location.from(catchBlock.stmnt);
        this.exception = catchBlock.formalParameter;
        this.statement = AstNodeFactory.create(catchBlock.stmnt);
        this.locals = new LocalVariableScope();
        this.errors = ErrorCollector.create();

        // Returnable only if the catch body is returnable
        setReturnable(statement);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        if (visitor.visit(this, scope)) {
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Only mark this invalid if we error
        scope.markInvalid(this, errors);

        // The catch's locals are in effect only while the body is validated; the pop in finally
        // keeps the variable stack balanced if validation throws.
        symbols.variables().push(locals);
        try {
            statement.validate(symbols, scope);

            if (scope.isInvalid(statement)) {
                scope.markInvalid(this);
            }

            // An unresolved type reports its resolution errors; only a resolved type is checked
            // for being an exception, so a bad type produces one kind of error, not both.
            if (!variable.getType().isResolved()) {
                scope.markInvalid(this, UnresolvedErrorCalculator.getErrors(variable.getType()));
            } else if (!ExceptionTypeInfoUtil.isException(symbols, variable.getType())) {
                scope.markInvalid(this, I18nSupport.getLabel("invalid.catch.exception", variable.getType()));
            }
        } finally {
            symbols.variables().pop();
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The context is read before startCatchBlock, so its try range and exit label belong to
        // the enclosing try statement.
        TryCatchFinallyStack.TryCatchFinallyContext context = emitter.getTryCatchFinallyStack().peek();

        emitter.getTryCatchFinallyStack().startCatchBlock();

        TryCatchFinallyBlockStatement.UNCATCHABLE_EXCEPTION.emit(emitter);

        // Store the caught exception in the catch variable (ASTORE)
        emitter.emitVar(loc, 58, variable.getPosition(emitter));

        statement.emit(emitter);

        // endBlock returns the handler block whose start becomes the handler entry registered
        // below.
        TryCatchFinallyStack.Block block = emitter.getTryCatchFinallyStack().endBlock();

        // Jump to the exit of the try/catch/finally (GOTO)
        emitter.emitJump(Loc._SyntheticLoc(), 167, context.exit);

        // Registers the handler for the range from tryStartForCatch to the end of the try block,
        // matched on the catch variable's type.
        emitter.emitCatchBlock(context.tryStartForCatch,
                context.tryBlock.end,
                block.start,
                variable.getType());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public void createLocal(SymbolResolver symbols) {
        // The variable's modifiers come from the source parameter plus
        // EXPLICIT_STATEMENT_EXECUTED, located at the parameter name.
        Modifiers modifiers = Modifiers.builder()
                .setLoc(exception.name.loc)
                .addAstModifiers(exception.modifiers)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .build();
        TypeInfo type = symbols.lookupTypeInfo(exception.type);

        variable = LocalInfo.builder()
                .setName(exception.name.value)
                .setDefiningType(symbols.types().currentType())
                .setType(type)
                .setModifiers(modifiers)
                .build();
        // Errors from adding the variable go into errors rather than straight to the scope and
        // surface when validate runs.
        symbols.variables().add(errors, variable);
    }

    public LocalInfo getVariable() {
        return variable;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }
}
