/*
 * Maps each kind of parse tree node to a Loc through one match block per sum type. Expressions,
 * statements and literals use the shared EXPR_LOC, STMNT_LOC and LITERAL_LOC, while compilation
 * units and type refs build a block per call. Composed spans, as for assignments and variable
 * declarations, are joined with from(Loc, Loc), which runs from the first part's start to the
 * furthest end. lessThanOrEqual orders locs by line, then column.
 */
package apex.jorje.services;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;

import java.util.List;

/**
 * The source location of a parse tree node. Most nodes carry their loc; the few that do not take
 * it from their parts.
 */
public final class Location {
    /**
     * The shared placeholder for anonymous blocks, which have no declaration of their own.
     */
    public static final Loc ANONYMOUS_BLOCK = Loc._SyntheticLoc();

    private Location() {
    }

    public static Loc from(Expr expr) {
        // Every expression kind is matched in EXPR_LOC. Only assignments and literal expressions
        // do not return their own loc.
        return expr.match(EXPR_LOC);
    }

    public static Loc from(Stmnt stmnt) {
        // Statements return their own loc, except variable declarations, whose span is rebuilt
        // from their type and declarators.
        return stmnt.match(STMNT_LOC);
    }

    public static Loc from(CompilationUnit unit) {
        // Class, interface and enum units take the loc of their body; trigger, anonymous block and
        // invalid units use their own.
        return unit.match(new CompilationUnit.MatchBlock<Loc>() {
            @Override
            public Loc _case(CompilationUnit.ClassDeclUnit x) {
                return x.body.loc;
            }

            @Override
            public Loc _case(CompilationUnit.InterfaceDeclUnit x) {
                return x.body.loc;
            }

            @Override
            public Loc _case(CompilationUnit.EnumDeclUnit x) {
                return x.body.loc;
            }

            @Override
            public Loc _case(CompilationUnit.TriggerDeclUnit x) {
                return x.loc;
            }

            @Override
            public Loc _case(CompilationUnit.AnonymousBlockUnit x) {
                return x.loc;
            }

            @Override
            public Loc _case(CompilationUnit.InvalidDeclUnit x) {
                return x.loc;
            }
        });
    }

    public static Loc from(TypeRef typeRef) {
        // Class and array type refs both carry their own loc.
        return typeRef.match(new TypeRef.MatchBlock<Loc>() {
            @Override
            public Loc _case(TypeRef.ClassTypeRef x) {
                return x.loc;
            }

            @Override
            public Loc _case(TypeRef.ArrayTypeRef x) {
                return x.loc;
            }
        });
    }

    public static Loc from(TriggerUsage usage) {
        return usage.loc;
    }

    /**
     * The loc running from the start of first to the end of last. A synthetic end gives first, a
     * synthetic start gives last.
     */
    public static Loc from(Loc first, Loc last) {
        if (!(first instanceof Loc.RealLoc)) {
            return last;
        }
        if (!(last instanceof Loc.RealLoc)) {
            return first;
        }
        Loc.RealLoc start = (Loc.RealLoc) first;
        Loc.RealLoc end = (Loc.RealLoc) last;
        return Loc._RealLoc(start.line, start.column, start.startIndex, Math.max(start.endIndex, end.endIndex));
    }

    /**
     * Whether a starts at or before b. A synthetic loc sorts before every real one, and two
     * synthetic locs are equal.
     */
    public static boolean lessThanOrEqual(Loc a, Loc b) {
        if (!(a instanceof Loc.RealLoc)) {
            return true;
        }
        if (!(b instanceof Loc.RealLoc)) {
            return false;
        }
        Loc.RealLoc x = (Loc.RealLoc) a;
        Loc.RealLoc y = (Loc.RealLoc) b;
        // Only line and column are compared, never indexes: (4, 10) against (4, 10) gives true,
        // and (5, 1) against (4, 80) gives false.
        return x.line < y.line || (x.line == y.line && x.column <= y.column);
    }

    /**
     * The type's loc and the end of the last declarator are joined through from(Loc, Loc). A
     * synthetic type loc therefore yields only the end part.
     */
    private static Loc from(VariableDecls decls) {
        Loc start = from(decls.type);
        List<VariableDecl> list = decls.decls;
        // A declaration list with no declarators spans only its type.
        if (list.isEmpty()) {
            return start;
        }
        VariableDecl last = list.get(list.size() - 1);
        // The end is the last declarator's initializer when it has one, otherwise its name. In
        // "Integer a = 1, b;" the span ends at b; in "Integer a, b = 2;" it ends at the 2.
        Loc end = last.assignment instanceof Optional.Some
                ? from(((Optional.Some<Expr>) last.assignment).value)
                : last.name.loc;
        return from(start, end);
    }

    /**
     * The match blocks hold no state, so one instance of each serves every call.
     */
    private static final Expr.MatchBlock<Loc> EXPR_LOC = new Expr.MatchBlock<Loc>() {
        @Override
        public Loc _case(Expr.AssignmentExpr x) {
            // An assignment's span runs from the start of its left side to the end of its right
            // side, each found recursively through this same block.
            return from(from(x.left), from(x.right));
        }

        @Override
        public Loc _case(Expr.TernaryExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.PrefixExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.BinaryExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.InstanceOf x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.BooleanExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.TriggerVariableExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.PackageVersionExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.PostfixExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.ArrayExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.VariableExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.MethodCallExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.JavaMethodCallExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.JavaVariableExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.SuperMethodCallExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.SuperVariableExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.ThisMethodCallExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.ThisVariableExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.ClassRefExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.LiteralExpr x) {
            // A literal expression takes the loc of the literal it wraps, through LITERAL_LOC.
            return x.literal.match(LITERAL_LOC);
        }

        @Override
        public Loc _case(Expr.NewExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.NestedExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.SoqlExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.SoslExpr x) {
            return x.loc;
        }
    };

    private static final Stmnt.MatchBlock<Loc> STMNT_LOC = new Stmnt.MatchBlock<Loc>() {
        @Override
        public Loc _case(Stmnt.BlockStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.ExpressionStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.ReturnStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.ThrowStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.BreakStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.ContinueStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.DmlInsertStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.DmlUpdateStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.DmlUpsertStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.DmlDeleteStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.DmlUndeleteStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.DmlMergeStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.WhileLoop x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.DoLoop x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.IfElseBlock x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.RunAsBlock x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.TryCatchFinallyBlock x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.VariableDeclStmnt x) {
            // This is the only statement whose loc is built from its parts.
            return from(x.variableDecls);
        }

        @Override
        public Loc _case(Stmnt.ForLoop x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.SwitchStatement x) {
            return x.loc;
        }
    };

    /**
     * Every literal kind returns its own loc.
     */
    private static final Literal.MatchBlock<Loc> LITERAL_LOC = new Literal.MatchBlock<Loc>() {
        @Override
        public Loc _case(Literal.StringLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(Literal.IntegerLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(Literal.LongLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(Literal.DoubleLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(Literal.DecimalLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(Literal.NullLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(Literal.TrueLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(Literal.FalseLiteral x) {
            return x.loc;
        }
    };
}
