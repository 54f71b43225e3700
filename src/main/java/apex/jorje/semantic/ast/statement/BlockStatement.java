/*
 * Represents a braced sequence of statements in the semantic tree and runs each phase over its
 * children in order. The constructor builds the child statements and the block's own local scope.
 * traverse and validate bracket the children with a scope push and pop. validate also records the
 * block's leading constructor call and flags unreachable code. emit writes every child except
 * constructor calls, which a constructor preamble emits separately through the indexed emit.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.ConstructorCall;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.List;

public class BlockStatement extends Statement {
    private final List<Statement> statements;
    private final Stmnt.BlockStmnt stmnt;
    private final Loc loc;
    /**
     * Own scope for locals declared in this block, handed out through getLocals; nothing in this
     * class fills it.
     */
    private final LocalVariableScope locals;

    public BlockStatement(Stmnt.BlockStmnt stmnt) {
        this.stmnt = stmnt;
        this.loc = Location.from(stmnt);
        this.statements = AstNodeFactory.createStatements(stmnt.stmnts);
        this.locals = new LocalVariableScope();

        // The block inherits returnability from its last statement; an empty block keeps the
        // default.
        if (!statements.isEmpty()) {
            setReturnable(Iterables.getLast(statements));
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The block is pushed before the visitor sees it and popped after visitEnd, so its
        // children are visited with it on the scope; visitEnd runs even when visit declines to
        // descend.
        scope.push(this);
        if (visitor.visit(this, scope)) {
            for (Statement statement : statements) {
                statement.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            for (Statement statement : statements) {
                statement.validate(symbols, scope);

                // Only the statement at the scope's first-statement position sets this block's
                // constructor call; incrementBlock advances that position after each statement, so
                // later statements never overwrite it.
                if (scope.isFirstStatementInBlock()) {
                    setConstructorCall(statement.getConstructorCall());
                }

                scope.incrementBlock();
            }

            // If we're using 146 mark unreachable statements, only do this for blocks marked as "top-level"
            if (symbols.types().currentCodeUnit().getApplicableVersion().isGreaterThanOrEqual(Version.V146)
                    && scope.isTopLevelBlock()) {
                // Stops one short of the end so a returnable last statement marks nothing. For
                // [return x; a = 1; b = 2;] only a = 1 is flagged, because the loop breaks after
                // the first hit.
                for (int i = 0; i < statements.size() - 1; i++) {
                    if (statements.get(i).isReturnable()) {
                        scope.markInvalid(statements.get(i + 1),
                                I18nSupport.getLabel("unreachable.statement"));
                        break;
                    }
                }
            }

            // Any invalid child makes the whole block invalid.
            if (scope.isInvalid(statements)) {
                scope.markInvalid(this);
            }
        } finally {
            // Popping in finally keeps the scope balanced even if a child throws.
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Filter out the constructor calls
        Collection<Statement> statements = Collections2.filter(this.statements,
                new Predicate<Statement>() {
                    @Override
                    public boolean apply(Statement statement) {
                        return statement.getConstructorCall() == ConstructorCall.NONE;
                    }
                });

        // Uses the location of the inner statement list and reports whether any statement is left
        // after the constructor calls are filtered out.
        emitter.emitStatementExecuted(stmnt.stmnts.loc, statements.isEmpty(), false);
        for (Statement statement : statements) {
            statement.emit(emitter);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * exposed only for emitting a block thats the constructor parent or this call.
     */
    public void emit(Emitter emitter, int index) {
        // Indexes the unfiltered list, so index 0 reaches a leading constructor call that emit
        // skips; an out-of-range index, including a negative one, throws.
        if (index < statements.size() && index >= 0) {
            statements.get(index).emit(emitter);
        } else {
            throw new IllegalArgumentException("index is larger than statement block.");
        }
    }

    public List<Statement> getStatements() {
        return statements;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }
}
