/*
 * Models the initialization part of a for loop in three forms: NOOP when there is none,
 * Declaration wrapping one statement built from a declaration, and Assignment wrapping one or more
 * expression statements. Each form passes buildSymbolTable, validate and emit on to its wrapped
 * statements in order, and none of them adds members. Assignment also checks, before validating
 * anything, that every expression is an assignment.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.exception.CompilationException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableList;

import java.util.List;

public interface ForLoopInit extends AstNode {
    /**
     * Used when the loop has no initialization part: every pass does nothing and the location is
     * synthetic.
     */
    final static ForLoopInit NOOP = new ForLoopInit() {
        @Override public void buildSymbolTable(SymbolResolver symbols) {}

        @Override public void buildMemberTable(SymbolResolver symbols) {}

        @Override public void validate(SymbolResolver symbols) {}

        @Override public void emit(EmitContext emitter) {}

        @Override public Loc getLoc() { return Loc._SyntheticLoc(); }
    };

    /**
     * The whole declaration is one statement built by AstNodeFactory, and its location is that
     * statement's.
     */
    public static class Declaration implements ForLoopInit {
        private final Statement statement;

        public Declaration(Stmnt stmnt) {
            this.statement = AstNodeFactory.create(stmnt);
        }

        @Override public void buildSymbolTable(SymbolResolver symbols) {
            statement.buildSymbolTable(symbols);
        }

        @Override public void buildMemberTable(SymbolResolver symbols) {}

        @Override public void validate(SymbolResolver symbols) {
            statement.validate(symbols);
        }

        @Override public void emit(EmitContext emitter) {
            statement.emit(emitter);
        }

        @Override public Loc getLoc() { return statement.getLoc(); }
    }

    public static class Assignment implements ForLoopInit {
        /**
         * The raw statements are kept so validate can check the kind of each expression.
         */
        private final List<Stmnt.ExpressionStmnt> stmnts;

        // Statements built from the expression statements above.
        private final List<Statement> statements;

        public Assignment(List<Stmnt.ExpressionStmnt> stmnts) {
            this.stmnts = stmnts;

            ImmutableList.Builder<Statement> builder = ImmutableList.builder();
            for (Stmnt.ExpressionStmnt stmnt : stmnts) {
                Statement statement = AstNodeFactory.create(stmnt);
                builder.add(statement);
            }
            this.statements = builder.build();
        }

        @Override public void buildSymbolTable(SymbolResolver symbols) {
            for (Statement statement : statements) {
                statement.buildSymbolTable(symbols);
            }
        }

        @Override public void buildMemberTable(SymbolResolver symbols) {}

        @Override public void validate(SymbolResolver symbols) {
            // The kind check covers every expression before any wrapped statement is validated;
            // the first one that is not an AssignmentExpr raises "For loop init must be
            // assignment".
            for (Stmnt.ExpressionStmnt stmnt : stmnts) {
                stmnt.expr._switch(new Expr.SwitchBlockWithDefault() {
                    @Override
                    public void _case(Expr.AssignmentExpr x) {
                    }

                    @Override
                    protected void _default(Expr x) {
                        throw new CompilationException(Assignment.this, "For loop init must be assignment");
                    }
                });
            }

            for (Statement statement : statements) {
                statement.validate(symbols);
            }
        }

        @Override public void emit(EmitContext emitter) {
            for (Statement statement : statements) {
                statement.emit(emitter);
            }
        }

        /**
         * The location is that of the first assignment statement.
         */
        @Override public Loc getLoc() { return statements.get(0).getLoc(); }
    }
}
