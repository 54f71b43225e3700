/*
 * Wraps a method body and adds a preamble chosen from the method being validated. validate must
 * run before emit, because validate picks the preamble from the scope's current method. A class's
 * static initializer gets a synthetic statement-executed marker, a user-defined constructor gets a
 * ConstructorPreambleStatement, and any other method gets a no-op. Emission writes the preamble,
 * may run the use-before-defined visitor over the body depending on the type's version, and then
 * emits the body.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.EmitScope;
import apex.jorje.semantic.ast.visitor.InitializeUseBeforeDefinedVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.Version;

public class MethodBlockStatement extends Statement {
    private final Statement root;
    /**
     * Stays null until validate sets it; emit dereferences it.
     */
    private Statement preamble;

    public MethodBlockStatement(Statement root) {
        this.root = root;
    }

    private static Statement get(MethodInfo method, Statement root) {
        // An assertion only; the checks below assume a method is at most one of the two kinds.
        assert !method.isStaticInitialization() || !method.isConstructor() : "method cannot be both clinit and init";

        // A static initializer whose defining type is not a CLASS falls through to the remaining
        // checks.
        if (method.isStaticInitialization() && method.getDefiningType().getUnitType() == UnitType.CLASS) {
            return new SimpleStatement() {
                @Override
                public void emit(Emitter emitter) {
                    // The marker is located at the type on top of the emitter's type stack, not at
                    // the method.
                    StatementExecuted.createSynthetic(emitter.getTypeStack().peek().getLoc(), false, false).emit(emitter);
                }
            };
        }

        // A constructor that is not user-defined gets no preamble.
        if (method.isConstructor() && method.getGenerated().isUserDefined) {
            return new ConstructorPreambleStatement(method.getLoc(), root);
        }
        return Statement.NOOP;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        root.traverse(visitor, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Recomputed on every validate call from the scope's current method.
        preamble = get(scope.getMethod(), root);

        root.validate(symbols, scope);
        preamble.validate(symbols, scope);

        // The wrapper is returnable exactly when its root is, which is known only once the root
        // has been validated.
        setReturnable(root.isReturnable());

        if (scope.isInvalid(root, preamble)) {
            scope.markInvalid(this);
        }
    }

    public boolean hasBody() {
        // A body-less method is recognised by its root being the shared NOOP instance.
        return root != Statement.NOOP;
    }

    @Override
    public void emit(Emitter emitter) {
        preamble.emit(emitter);
        // For types at or below V174, the use-before-defined visitor runs over the body just
        // before it is emitted.
        if (Version.V174.isGreaterThanOrEqual(VersionUtil.get(emitter.getType()))) {
            root.traverse(
                new InitializeUseBeforeDefinedVisitor(),
                new EmitScope(emitter)
            );
        }
        root.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return root.getLoc();
    }
}
