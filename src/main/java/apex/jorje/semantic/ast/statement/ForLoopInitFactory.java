/*
 * Turns the optional initializer part of a C-style for loop into a list of semantic statements.
 * When no initializers are given, or the inits record has no type option, the result is an empty
 * list. When a type is present, every name/expression pair becomes one declarator inside a single
 * declaration statement. Without a type, each pair becomes its own expression statement that
 * either assigns to a variable or just names it.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForInit;
import apex.jorje.data.ast.ForInits;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNodeFactory;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

class ForLoopInitFactory {
    public static List<Statement> create(final Loc loc, Optional<ForInits> forInits) {
        return forInits.match(
            new Optional.MatchBlock<ForInits, List<Statement>>() {
                public List<Statement> _case(Optional.Some<ForInits> forInits) {
                    // A Some holding a null value, or a null type option, is treated like None and
                    // yields an empty list.
                    if (forInits.value == null || forInits.value.type == null) {
                        return Collections.emptyList();
                    }
                    return forInits.value.type.match(
                        new Optional.MatchBlock<TypeRef, List<Statement>>() {
                            public List<Statement> _case(Optional.Some<TypeRef> type) {
                                ImmutableList.Builder<VariableDecl> builder = ImmutableList.builder();
                                for (ForInit forInit : forInits.value.inits) {
                                    // An init without an expression gives a declarator with no
                                    // initializer, e.g. "Integer i" rather than "Integer i = 0".
                                    Optional<Expr> assignment = forInit.expr != null ? Optional._Some(forInit.expr) : Optional._None();
                                    builder.add(VariableDecl._VariableDecl(forInit.name, assignment));
                                }
                                // All declarators share one type and an empty modifier list, so
                                // "for (Integer i = 0, j = 1; ...)" yields a single statement
                                // declaring both i and j.
                                return ImmutableList.of(AstNodeFactory.create(Stmnt._VariableDeclStmnt(VariableDecls._VariableDecls(Collections.emptyList(), type.value, builder.build()))));
                            }

                            public List<Statement> _case(Optional.None<TypeRef> type) {
                                ImmutableList.Builder<Statement> builder = ImmutableList.builder();
                                for (ForInit forInit : forInits.value.inits) {
                                    // A plain reference to the name, with no qualifying expression
                                    // in front of it.
                                    Expr declaration = JadtFactory.variableExpr(Optional._None(), new Identifier[]{forInit.name});
                                    // The "=" gets a synthetic location because it has no source
                                    // token of its own. A bare name, as in "for (i; ...)", stays
                                    // just the reference.
                                    Expr assignment = forInit.expr != null ? Expr._AssignmentExpr(declaration, AssignmentOp._Equals(Loc._SyntheticLoc()), forInit.expr) : declaration;
                                    // Every statement built here carries the whole loop's
                                    // location, not the location of its own init.
                                    Stmnt.ExpressionStmnt stmnt = (Stmnt.ExpressionStmnt) Stmnt._ExpressionStmnt(loc, assignment);
                                    builder.add(AstNodeFactory.create(stmnt));
                                }
                                return builder.build();
                            }
                        }
                    );
                }

                public List<Statement> _case(Optional.None<ForInits> x) {
                    return Collections.emptyList();
                }
            }
        );
    }
}
