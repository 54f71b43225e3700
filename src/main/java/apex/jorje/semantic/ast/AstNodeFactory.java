/*
 * Turns parser syntax values into semantic tree nodes by pattern matching. Each create overload
 * calls match on a statement, expression or compilation unit with an anonymous MatchBlock whose
 * _case methods build one node type per variant. Null input, invalid declarations, switch
 * statements, and loops or object creators missing their inner part become the shared INVALID
 * sentinels instead of null. The list helpers feed each element through these overloads and return
 * immutable lists. Properties are rewritten as field declarations, and assignment targets come
 * from createStore, separate from the load forms built by create(Expr).
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.ArrayLoadExpression;
import apex.jorje.semantic.ast.expression.ArrayStoreExpression;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.BinaryExpression;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.ClassRefExpression;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IllegalStoreExpression;
import apex.jorje.semantic.ast.expression.InstanceOfExpression;
import apex.jorje.semantic.ast.expression.JavaMethodCallExpression;
import apex.jorje.semantic.ast.expression.JavaVariableExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NestedExpression;
import apex.jorje.semantic.ast.expression.NestedStoreExpression;
import apex.jorje.semantic.ast.expression.NewListInitExpression;
import apex.jorje.semantic.ast.expression.NewListLiteralExpression;
import apex.jorje.semantic.ast.expression.NewMapInitExpression;
import apex.jorje.semantic.ast.expression.NewMapLiteralExpression;
import apex.jorje.semantic.ast.expression.NewNameValueObjectExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.NewSetInitExpression;
import apex.jorje.semantic.ast.expression.NewSetLiteralExpression;
import apex.jorje.semantic.ast.expression.PackageVersionExpression;
import apex.jorje.semantic.ast.expression.PostfixExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.TernaryExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.TriggerVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.DmlDeleteStatement;
import apex.jorje.semantic.ast.statement.DmlInsertStatement;
import apex.jorje.semantic.ast.statement.DmlMergeStatement;
import apex.jorje.semantic.ast.statement.DmlUndeleteStatement;
import apex.jorje.semantic.ast.statement.DmlUpdateStatement;
import apex.jorje.semantic.ast.statement.DmlUpsertStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.RunAsBlockStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.ast.statement.ThrowStatement;
import apex.jorje.semantic.ast.statement.TryCatchFinallyBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Has only static members and keeps no state between calls, so its methods can be called in any
 * order from any caller.
 */
public final class AstNodeFactory {
    /**
     * Guava adapter that sends each element to create(Expr), so createExpressions can map a whole
     * list through Collections2.transform; it holds no state, so one shared instance serves every
     * call.
     */
    private static final Function<Expr, Expression> TO_EXPRESSION = new Function<Expr, Expression>() {
        @Override
        public Expression apply(Expr expr) {
            return create(expr);
        }
    };

    /**
     * Accepts a declaration only when both the declaration and its name are non-null; a
     * VariableDecl with a null name gives false, and one with a name gives true whether or not it
     * has an initializer.
     */
    public static final Predicate<VariableDecl> VARIABLE_DECLS_FILTER = new Predicate<VariableDecl>() {
        @Override
        public boolean apply(VariableDecl variable) {
            if (variable == null || variable.name == null) {
                return false;
            } else {
                return true;
            }
        }
    };

    /**
     * Picks the statement node for a parsed statement from its variant, handing the parser value
     * to that node's constructor. A null statement gives Statement.INVALID, which createStatements
     * relies on to keep nulls out of its immutable list.
     */
    public static Statement create(final Stmnt stmnt) {
        if (stmnt == null) {
            return Statement.INVALID;
        }
        // match runs exactly one _case for the statement's variant and returns that result, so
        // apart from the INVALID sentinel each call builds a fresh node.
        return stmnt.match(new Stmnt.MatchBlock<Statement>() {
            @Override
            public Statement _case(Stmnt.BlockStmnt x) {
                return new BlockStatement(x);
            }

            @Override
            public Statement _case(Stmnt.ExpressionStmnt x) {
                return new ExpressionStatement(x);
            }

            @Override
            public Statement _case(Stmnt.ReturnStmnt x) {
                return new ReturnStatement(x);
            }

            @Override
            public Statement _case(Stmnt.ThrowStmnt x) {
                return new ThrowStatement(x);
            }

            @Override
            public Statement _case(Stmnt.BreakStmnt x) {
                return new BreakStatement(x);
            }

            @Override
            public Statement _case(Stmnt.ContinueStmnt x) {
                return new ContinueStatement(x);
            }

            @Override
            public Statement _case(Stmnt.DmlInsertStmnt x) {
                return new DmlInsertStatement(x);
            }

            @Override
            public Statement _case(Stmnt.DmlUpdateStmnt x) {
                return new DmlUpdateStatement(x);
            }

            @Override
            public Statement _case(Stmnt.DmlUpsertStmnt x) {
                return new DmlUpsertStatement(x);
            }

            @Override
            public Statement _case(Stmnt.DmlDeleteStmnt x) {
                return new DmlDeleteStatement(x);
            }

            @Override
            public Statement _case(Stmnt.DmlUndeleteStmnt x) {
                return new DmlUndeleteStatement(x);
            }

            @Override
            public Statement _case(Stmnt.DmlMergeStmnt x) {
                return new DmlMergeStatement(x);
            }

            @Override
            public Statement _case(Stmnt.WhileLoop x) {
                return new WhileLoopStatement(x);
            }

            @Override
            public Statement _case(Stmnt.DoLoop x) {
                return new DoLoopStatement(x);
            }

            @Override
            public Statement _case(Stmnt.IfElseBlock x) {
                return new IfElseBlockStatement(x);
            }

            @Override
            public Statement _case(Stmnt.RunAsBlock x) {
                return new RunAsBlockStatement(x);
            }

            @Override
            public Statement _case(Stmnt.TryCatchFinallyBlock x) {
                return new TryCatchFinallyBlockStatement(x);
            }

            @Override
            public Statement _case(Stmnt.VariableDeclStmnt x) {
                return new VariableDeclarationStatements(x);
            }

            // A for loop is the one statement variant split in two: its forControl decides between
            // a for-each node and a C-style loop node, and both receive the outer loop together
            // with the matched control.
            @Override
            public Statement _case(Stmnt.ForLoop loop) {
                // Without a control there is nothing to match on, so the loop becomes INVALID
                // rather than failing with a NullPointerException from calling match on null.
                if (loop.forControl == null) {
                    return Statement.INVALID;
                }

                return loop.forControl.match(new ForControl.MatchBlock<Statement>() {
                    @Override
                    public Statement _case(ForControl.EnhancedForControl x) {
                        return new ForEachStatement(loop, x);
                    }

                    @Override
                    public Statement _case(ForControl.CStyleForControl x) {
                        return new ForLoopStatement(loop, x);
                    }
                });

            }

            // Switch statements are matched but get no node here; like other input this factory
            // cannot build, they map to INVALID.
            @Override
            public Statement _case(Stmnt.SwitchStatement x) {
                return Statement.INVALID;
            }
        });
    }

    /**
     * Builds the read form of an expression from its variant. Null input gives Expression.INVALID.
     * Variables and array indexing produce load nodes here, while createStore builds the
     * assignment-target forms of the same syntax.
     */
    public static Expression create(final Expr expr) {
        if (expr == null) {
            return Expression.INVALID;
        }
        return expr.match(new Expr.MatchBlock<Expression>() {
            @Override
            public Expression _case(Expr.AssignmentExpr x) {
                return new AssignmentExpression(x);
            }

            @Override
            public Expression _case(Expr.TernaryExpr x) {
                return new TernaryExpression(x);
            }

            @Override
            public Expression _case(Expr.PrefixExpr x) {
                return new PrefixExpression(x);
            }

            @Override
            public Expression _case(Expr.BinaryExpr x) {
                return new BinaryExpression(x);
            }

            @Override
            public Expression _case(Expr.InstanceOf x) {
                return new InstanceOfExpression(x);
            }

            @Override
            public Expression _case(Expr.BooleanExpr x) {
                return new BooleanExpression(x);
            }

            @Override
            public Expression _case(Expr.TriggerVariableExpr x) {
                return new TriggerVariableExpression(x);
            }

            @Override
            public Expression _case(Expr.PackageVersionExpr x) {
                return new PackageVersionExpression(x);
            }

            @Override
            public Expression _case(Expr.PostfixExpr x) {
                return new PostfixExpression(x);
            }

            // Array indexing reached through this method is always treated as a read; the write
            // form, ArrayStoreExpression, comes only from createStore.
            @Override
            public Expression _case(Expr.ArrayExpr x) {
                return new ArrayLoadExpression(x);
            }

            @Override
            public Expression _case(Expr.VariableExpr x) {
                // Uses createLoad because an expression reached here is read; the same
                // VariableExpr used as an assignment target goes through
                // VariableExpression.createStore instead.
                return VariableExpression.createLoad(x);
            }

            @Override
            public Expression _case(Expr.MethodCallExpr x) {
                return new MethodCallExpression(x);
            }

            @Override
            public Expression _case(Expr.JavaMethodCallExpr x) {
                return new JavaMethodCallExpression(x);
            }

            @Override
            public Expression _case(Expr.JavaVariableExpr x) {
                return new JavaVariableExpression(x);
            }

            @Override
            public Expression _case(Expr.SuperMethodCallExpr x) {
                return new SuperMethodCallExpression(x);
            }

            @Override
            public Expression _case(Expr.SuperVariableExpr x) {
                return new SuperVariableExpression(x);
            }

            @Override
            public Expression _case(Expr.ThisMethodCallExpr x) {
                return new ThisMethodCallExpression(x);
            }

            @Override
            public Expression _case(Expr.ThisVariableExpr x) {
                return new ThisVariableExpression(x);
            }

            @Override
            public Expression _case(Expr.ClassRefExpr x) {
                return new ClassRefExpression(x);
            }

            @Override
            public Expression _case(Expr.LiteralExpr x) {
                return new LiteralExpression(x);
            }

            // An object creation carries a creator that tells which kind of construction it is.
            // Each inner case passes both the outer NewExpr and the matched creator to the node,
            // so a MapLiteralCreator, for example, yields NewMapLiteralExpression(expr, creator).
            @Override
            public Expression _case(final Expr.NewExpr expr) {
                // A missing creator leaves nothing to dispatch on, so the result is INVALID
                // instead of calling match on null.
                if (expr.creator == null) {
                    return Expression.INVALID;
                } else {
                    return expr.creator.match(new ObjectCreator.MatchBlock<Expression>() {
                        @Override
                        public Expression _case(ObjectCreator.ListInitCreator x) {
                            return new NewListInitExpression(expr, x);
                        }

                        @Override
                        public Expression _case(ObjectCreator.ListLiteralCreator x) {
                            return new NewListLiteralExpression(expr, x);
                        }

                        @Override
                        public Expression _case(ObjectCreator.SetInitCreator x) {
                            return new NewSetInitExpression(expr, x);
                        }

                        @Override
                        public Expression _case(ObjectCreator.SetLiteralCreator x) {
                            return new NewSetLiteralExpression(expr, x);
                        }

                        @Override
                        public Expression _case(ObjectCreator.MapInitCreator x) {
                            return new NewMapInitExpression(expr, x);
                        }

                        @Override
                        public Expression _case(ObjectCreator.MapLiteralCreator x) {
                            return new NewMapLiteralExpression(expr, x);
                        }

                        @Override
                        public Expression _case(ObjectCreator.NameValueCreator x) {
                            return new NewNameValueObjectExpression(expr, x);
                        }

                        @Override
                        public Expression _case(ObjectCreator.NormalObjectCreator x) {
                            return new NewObjectExpression(expr, x);
                        }
                    });
                }
            }

            @Override
            public Expression _case(Expr.NestedExpr x) {
                return new NestedExpression(x);
            }

            @Override
            public Expression _case(Expr.SoqlExpr x) {
                return new SoqlExpression(x);
            }

            @Override
            public Expression _case(Expr.SoslExpr x) {
                return new SoslExpression(x);
            }

        });
    }

    /**
     * Builds the top-level node for a compilation unit. Only enums, classes and interfaces receive
     * enclosingType; triggers and anonymous blocks are built from the source file and unit alone.
     * A null unit and an InvalidDeclUnit both give Compilation.INVALID.
     */
    public static Compilation create(final SourceFile source, final CodeUnitDetails enclosingType,
            CompilationUnit unit) {
        if (unit == null) {
            return Compilation.INVALID;
        }
        return unit.match(new CompilationUnit.MatchBlock<Compilation>() {
            @Override
            public Compilation _case(CompilationUnit.TriggerDeclUnit x) {
                return new UserTrigger(source, x);
            }

            @Override
            public Compilation _case(CompilationUnit.AnonymousBlockUnit x) {
                return new AnonymousClass(source, x);
            }

            @Override
            public Compilation _case(CompilationUnit.EnumDeclUnit x) {
                return new UserEnum(source, enclosingType, x);
            }

            @Override
            public Compilation _case(CompilationUnit.ClassDeclUnit x) {
                return new UserClass(source, enclosingType, x);
            }

            @Override
            public Compilation _case(CompilationUnit.InterfaceDeclUnit x) {
                return new UserInterface(source, enclosingType, x);
            }

            @Override
            public Compilation _case(CompilationUnit.InvalidDeclUnit x) {
                return Compilation.INVALID;
            }

        });
    }

    /**
     * Wraps a property declaration in a Property node bound to the type that details describes;
     * details must be non-null because getType is called on it.
     */
    public static Property create(final CodeUnitDetails details, PropertyDecl propertyDecl) {
        return new Property(details.getType(), propertyDecl);
    }

    /**
     * Wraps the bare declarations in a statement value with the parser's _VariableDeclStmnt
     * factory, then casts it to VariableDeclStmnt, the type that FieldDeclarationStatements is
     * built from here.
     */
    public static FieldDeclarationStatements create(VariableDecls variableDecls) {
        return new FieldDeclarationStatements((Stmnt.VariableDeclStmnt) Stmnt._VariableDeclStmnt(variableDecls));
    }

    /**
     * Rewrites a property as a field declaration. It copies the property's modifiers and type,
     * builds one declarator with the property's name and no initializer, then reuses
     * create(VariableDecls). A property named count therefore yields a field declaration statement
     * for a single uninitialized variable count.
     */
    public static FieldDeclarationStatements create(BlockMember.PropertyMember property) {
        PropertyDecl propertyDecl = property.propertyDecl;
        return create(VariableDecls._VariableDecls(//
                propertyDecl.modifiers, //
                propertyDecl.type, //
                Lists.newArrayList(
                        VariableDecl._VariableDecl(propertyDecl.name,
                                Optional.<Expr>_None()))));
    }

    /**
     * Returns a filtered view, not a copy: Guava's Collections2.filter reflects later changes to
     * the source collection and skips null elements as it is read. For [a, null, b] the result is
     * [a, b]; a null collection gives an empty, unmodifiable list instead.
     */
    public static <T> Collection<T> filterNotNull(Collection<T> collection) {
      if (collection == null) {
        return Collections.emptyList();
      }
      return Collections2.filter(collection, Predicates.notNull());
    }

    public static Annotation create(Modifier.Annotation x) {
        return new Annotation(x);
    }

    /**
     * The transform is lazy, so it is ImmutableList.copyOf that actually calls create(Expr) on
     * each value, in list order. A null element becomes Expression.INVALID rather than null, which
     * matters because ImmutableList rejects null elements. x and x.values must be non-null.
     */
    public static List<Expression> createExpressions(GroupedList<Expr> x) {
        return ImmutableList.copyOf(Collections2.transform(x.values, TO_EXPRESSION));
    }

    /**
     * Converts statements one by one in source order. As in createExpressions, null entries become
     * Statement.INVALID, so the builder, which rejects nulls, never receives one; x and x.values
     * must be non-null.
     */
    public static List<Statement> createStatements(GroupedList<Stmnt> x) {
        ImmutableList.Builder<Statement> builder = ImmutableList.builder();
        for (Stmnt s: x.values) {
            Statement statement = create(s);
            builder.add(statement);
        }
        return builder.build();
    }

    /**
     * Produces the statement for one optional part of a loop. A null Optional gives INVALID, a
     * present part is converted by create(Stmnt), and an absent part yields a real statement
     * object instead of null; loc is used only to place that object.
     */
    public static Statement createLoopStatement(final Loc loc,
            Optional<Stmnt> x) {
        if (x == null) {
            return Statement.INVALID;
        }
        return x.match(new Optional.MatchBlock<Stmnt, Statement>() {
            @Override
            public Statement _case(Optional.Some<Stmnt> x) {
                // Recurses into create(Stmnt), so a present part that is null or a switch still
                // ends up as INVALID.
                return create(x.value);
            }

            @Override
            public Statement _case(Optional.None<Stmnt> x) {
                // Create a dummy statement for a missing loop part
                return StatementExecuted.createReal(loc, true, false);
            }
        });
    }

    /**
     * Builds the assignment-target form of an expression. Only array indexing, variables and
     * nested expressions have store nodes. Every other variant falls to _default and becomes an
     * IllegalStoreExpression node rather than throwing, so a bad target still appears in the tree.
     */
    public static Expression createStore(Expr expr) {
        if (expr == null) {
            return Expression.INVALID;
        }
        // MatchBlockWithDefault lets the three store-capable variants be listed without writing a
        // case for every other expression variant.
        return expr.match(new Expr.MatchBlockWithDefault<Expression>() {
            @Override
            public Expression _case(Expr.ArrayExpr x) {
                return new ArrayStoreExpression(x);
            }

            @Override
            public Expression _case(Expr.VariableExpr x) {
                // This is the same syntax as the load case in create(Expr), but built with
                // createStore so the variable gets its store form instead of its load form.
                return VariableExpression.createStore(x);
            }

            @Override
            public Expression _case(Expr.NestedExpr x) {
                return new NestedStoreExpression(x);
            }

            @Override
            protected Expression _default(Expr x) {
                // Any other variant used as a target, such as a literal or a method call, lands
                // here.
                return new IllegalStoreExpression(x);
            }
        });
    }
}
