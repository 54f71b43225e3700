/*
 * Represents a whole if / else-if / else chain. The constructor creates one exit label and passes
 * it to every arm, builds one IfBlockStatement per non-null parsed if-block, and uses
 * Statement.NOOP when there is no else. Traversal and validation walk the arms and then the else,
 * in source order. Emission places the arms back to back, then the else code, then the exit label
 * that every completed arm jumps to.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.Location;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.List;

import org.objectweb.asm.Label;

public class IfElseBlockStatement extends Statement {
    private final List<IfBlockStatement> ifBlockStatements;
    private final Statement elseStatement;
    private final Loc loc;
    /**
     * A single label shared by all arms; it is bound only at the very end of emit.
     */
    private final Label exit;
    /**
     * A concatenated view of the arms followed by the else, used for traversal, validation and the
     * returnable state.
     */
    private final Iterable<Statement> statements;

    public IfElseBlockStatement(Stmnt.IfElseBlock stmnt) {
        this.loc = Location.from(stmnt);
        this.exit = new Label();
        ImmutableList.Builder<IfBlockStatement> builder = ImmutableList.builder();
        // Null entries in the parsed list are dropped rather than turned into arms.
        for (IfBlock ifBlock : AstNodeFactory.filterNotNull(stmnt.ifBlocks)) {
            builder.add(new IfBlockStatement(loc, exit, ifBlock));
        }
        ifBlockStatements = builder.build();

        elseStatement = stmnt.elseBlock.match(
            new Optional.MatchBlock<ElseBlock, Statement>() {
                public Statement _case(Optional.Some<ElseBlock> x) {
                    return AstNodeFactory.create(x.value.stmnt);
                }

                public Statement _case(Optional.None<ElseBlock> x) {
                    return Statement.NOOP;
                }
            }
        );
        this.statements = Iterables.concat(ifBlockStatements, Collections.singletonList(elseStatement));
        // The chain's returnable state is derived from every arm together with the else statement,
        // including the NOOP used when no else exists.
        setReturnable(statements);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Statement statement : statements) {
                statement.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (Statement statement : statements) {
            statement.validate(symbols, scope);
        }

        // The arms are checked as one list together with the else, after each has been validated
        // above.
        if (scope.isInvalid(ifBlockStatements, elseStatement)) {
            scope.markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (IfBlockStatement ifBlockStatement : ifBlockStatements) {
            ifBlockStatement.emit(emitter);
        }
        // Each arm's false label falls through to this point, so this code runs only when no
        // condition held.
        elseStatement.emit(emitter);

        // With no else, a synthetic statement-executed marker is emitted at the chain's location
        // on the fall-through path.
        if (elseStatement == Statement.NOOP) {
            emitter.emitStatementExecuted(loc, true, true);
        }

        // Arms that finished without returning jump here.
        emitter.emit(exit);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
