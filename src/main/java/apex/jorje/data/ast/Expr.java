/*
 * Closed sum type for expressions, with 24 nested final variants. They range from assignments and
 * operators, through variable, method and type references, to literals, object creation and
 * embedded SOQL and SOSL queries. The abstract JavaExpr groups the two variants for java:-prefixed
 * expressions. Each variant is built through a forwarding _Name factory and keeps its parts in
 * public final fields. Consumers traverse a tree with match, whose visitor returns a value, or
 * with _switch, whose visitor returns nothing. Both dispatch to the _case overload for the
 * concrete variant, and the WithDefault adapters send any case left unhandled to a single
 * _default.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.Search;

import java.util.List;

public abstract class Expr {
    /**
     * Private, so only classes nested in Expr can subclass it. The two java: variants reach it
     * through JavaExpr's own private constructor, which nesting also makes accessible.
     */
    private Expr() {
    }

    /**
     * One factory per variant, each forwarding its arguments unchanged to that variant's
     * constructor and returning the concrete type. Only the assignment and literal factories take
     * no Loc, matching the only two variants without a loc field.
     */
    public static final AssignmentExpr _AssignmentExpr(Expr left, AssignmentOp op, Expr right) {
        return new AssignmentExpr(left, op, right);
    }

    public static final TernaryExpr _TernaryExpr(Loc loc, Expr condition, Expr trueExpr, Expr falseExpr) {
        return new TernaryExpr(loc, condition, trueExpr, falseExpr);
    }

    public static final PrefixExpr _PrefixExpr(Loc loc, PrefixOp op, Expr expr) {
        return new PrefixExpr(loc, op, expr);
    }

    public static final BinaryExpr _BinaryExpr(Loc loc, Expr left, BinaryOp op, Expr right) {
        return new BinaryExpr(loc, left, op, right);
    }

    public static final InstanceOf _InstanceOf(Loc loc, Expr expr, TypeRef type) {
        return new InstanceOf(loc, expr, type);
    }

    public static final BooleanExpr _BooleanExpr(Loc loc, Expr left, BooleanOp op, Expr right) {
        return new BooleanExpr(loc, left, op, right);
    }

    public static final TriggerVariableExpr _TriggerVariableExpr(Loc loc, Identifier variable) {
        return new TriggerVariableExpr(loc, variable);
    }

    public static final PackageVersionExpr _PackageVersionExpr(Loc loc, VersionRef version) {
        return new PackageVersionExpr(loc, version);
    }

    public static final PostfixExpr _PostfixExpr(Loc loc, Expr expr, PostfixOp op) {
        return new PostfixExpr(loc, expr, op);
    }

    public static final ArrayExpr _ArrayExpr(Loc loc, Expr expr, Expr index) {
        return new ArrayExpr(loc, expr, index);
    }

    /**
     * VariableExpr and MethodCallExpr take the same pair of an optional dottedExpr and a names
     * list; the method-call form adds grouped input parameters.
     */
    public static final VariableExpr _VariableExpr(Loc loc, Optional<DottedExpr> dottedExpr, List<Identifier> names) {
        return new VariableExpr(loc, dottedExpr, names);
    }

    public static final MethodCallExpr _MethodCallExpr(Loc loc, Optional<DottedExpr> dottedExpr, List<Identifier> names, GroupedList<Expr> inputParameters) {
        return new MethodCallExpr(loc, dottedExpr, names, inputParameters);
    }

    /**
     * The java: forms take names but no dottedExpr, unlike the ordinary variable and method-call
     * factories.
     */
    public static final JavaMethodCallExpr _JavaMethodCallExpr(Loc loc, List<Identifier> names, GroupedList<Expr> inputParameters) {
        return new JavaMethodCallExpr(loc, names, inputParameters);
    }

    public static final JavaVariableExpr _JavaVariableExpr(Loc loc, List<Identifier> names) {
        return new JavaVariableExpr(loc, names);
    }

    /**
     * Super and this calls keep only their location and arguments; unlike MethodCallExpr, no
     * method names are stored.
     */
    public static final SuperMethodCallExpr _SuperMethodCallExpr(Loc loc, GroupedList<Expr> inputParameters) {
        return new SuperMethodCallExpr(loc, inputParameters);
    }

    public static final SuperVariableExpr _SuperVariableExpr(Loc loc) {
        return new SuperVariableExpr(loc);
    }

    public static final ThisMethodCallExpr _ThisMethodCallExpr(Loc loc, GroupedList<Expr> inputParameters) {
        return new ThisMethodCallExpr(loc, inputParameters);
    }

    public static final ThisVariableExpr _ThisVariableExpr(Loc loc) {
        return new ThisVariableExpr(loc);
    }

    public static final ClassRefExpr _ClassRefExpr(Loc loc, TypeRef type) {
        return new ClassRefExpr(loc, type);
    }

    /**
     * No Loc is passed or stored here, only the Literal itself.
     */
    public static final LiteralExpr _LiteralExpr(Literal literal) {
        return new LiteralExpr(literal);
    }

    public static final NewExpr _NewExpr(Loc loc, ObjectCreator creator) {
        return new NewExpr(loc, creator);
    }

    public static final NestedExpr _NestedExpr(Loc loc, Expr expr) {
        return new NestedExpr(loc, expr);
    }

    /**
     * The SOQL and SOSL factories take both the raw query text and its parsed form; nothing here
     * checks that the two agree.
     */
    public static final SoqlExpr _SoqlExpr(Loc loc, String rawQuery, Query query) {
        return new SoqlExpr(loc, rawQuery, query);
    }

    public static final SoslExpr _SoslExpr(Loc loc, String rawQuery, Search search) {
        return new SoslExpr(loc, rawQuery, search);
    }

    /**
     * Value-returning traversal. Each variant overrides this as matchBlock._case(this), so the
     * overload for its own class runs and its result is returned. For example, an InstanceOf node
     * calls _case(InstanceOf). On a MatchBlockWithDefault that does not override that case, the
     * call goes on to _default(x), and _default's value comes back out of match.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Side-effect traversal using the same dispatch as match, for walks that need no result and so
     * have no dummy return type.
     */
    public abstract void _switch(SwitchBlock switchBlock);

    /**
     * Visitor for match, with one abstract case per variant. Unlike CompilationUnit's visitor it
     * has no default case, so implementers must handle all 24. Adding a case here breaks every
     * direct implementer at compile time until it handles the new variant.
     */
    public interface MatchBlock<R> {
        R _case(AssignmentExpr x);

        R _case(TernaryExpr x);

        R _case(PrefixExpr x);

        R _case(BinaryExpr x);

        R _case(InstanceOf x);

        R _case(BooleanExpr x);

        R _case(TriggerVariableExpr x);

        R _case(PackageVersionExpr x);

        R _case(PostfixExpr x);

        R _case(ArrayExpr x);

        R _case(VariableExpr x);

        R _case(MethodCallExpr x);

        R _case(JavaMethodCallExpr x);

        R _case(JavaVariableExpr x);

        R _case(SuperMethodCallExpr x);

        R _case(SuperVariableExpr x);

        R _case(ThisMethodCallExpr x);

        R _case(ThisVariableExpr x);

        R _case(ClassRefExpr x);

        R _case(LiteralExpr x);

        R _case(NewExpr x);

        R _case(NestedExpr x);

        R _case(SoqlExpr x);

        R _case(SoslExpr x);
    }

    /**
     * Void counterpart of MatchBlock with the same 24 cases. A new variant needs a case here and
     * in MatchBlock, plus overrides in both WithDefault adapters, or its _switch override will not
     * compile.
     */
    public interface SwitchBlock {
        void _case(AssignmentExpr x);

        void _case(TernaryExpr x);

        void _case(PrefixExpr x);

        void _case(BinaryExpr x);

        void _case(InstanceOf x);

        void _case(BooleanExpr x);

        void _case(TriggerVariableExpr x);

        void _case(PackageVersionExpr x);

        void _case(PostfixExpr x);

        void _case(ArrayExpr x);

        void _case(VariableExpr x);

        void _case(MethodCallExpr x);

        void _case(JavaMethodCallExpr x);

        void _case(JavaVariableExpr x);

        void _case(SuperMethodCallExpr x);

        void _case(SuperVariableExpr x);

        void _case(ThisMethodCallExpr x);

        void _case(ThisVariableExpr x);

        void _case(ClassRefExpr x);

        void _case(LiteralExpr x);

        void _case(NewExpr x);

        void _case(NestedExpr x);

        void _case(SoqlExpr x);

        void _case(SoslExpr x);
    }

    /**
     * Adapter that sends each of the 24 cases to _default, so a subclass overrides only the
     * variants it treats specially. There is no JavaExpr case: JavaMethodCallExpr and
     * JavaVariableExpr dispatch to their own cases, so handle both or let both fall to _default.
     */
    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(AssignmentExpr x) {
            return _default(x);
        }

        @Override
        public R _case(TernaryExpr x) {
            return _default(x);
        }

        @Override
        public R _case(PrefixExpr x) {
            return _default(x);
        }

        @Override
        public R _case(BinaryExpr x) {
            return _default(x);
        }

        @Override
        public R _case(InstanceOf x) {
            return _default(x);
        }

        @Override
        public R _case(BooleanExpr x) {
            return _default(x);
        }

        @Override
        public R _case(TriggerVariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(PackageVersionExpr x) {
            return _default(x);
        }

        @Override
        public R _case(PostfixExpr x) {
            return _default(x);
        }

        @Override
        public R _case(ArrayExpr x) {
            return _default(x);
        }

        @Override
        public R _case(VariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(MethodCallExpr x) {
            return _default(x);
        }

        @Override
        public R _case(JavaMethodCallExpr x) {
            return _default(x);
        }

        @Override
        public R _case(JavaVariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(SuperMethodCallExpr x) {
            return _default(x);
        }

        @Override
        public R _case(SuperVariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(ThisMethodCallExpr x) {
            return _default(x);
        }

        @Override
        public R _case(ThisVariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(ClassRefExpr x) {
            return _default(x);
        }

        @Override
        public R _case(LiteralExpr x) {
            return _default(x);
        }

        @Override
        public R _case(NewExpr x) {
            return _default(x);
        }

        @Override
        public R _case(NestedExpr x) {
            return _default(x);
        }

        @Override
        public R _case(SoqlExpr x) {
            return _default(x);
        }

        @Override
        public R _case(SoslExpr x) {
            return _default(x);
        }

        /**
         * Fallback for every case not overridden. The argument arrives typed as Expr, so telling
         * variants apart here needs instanceof checks or a nested match.
         */
        protected abstract R _default(Expr x);
    }

    /**
     * Void adapter mirroring MatchBlockWithDefault: every case calls _default, which returns
     * nothing.
     */
    public abstract static class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(AssignmentExpr x) {
            _default(x);
        }

        @Override
        public void _case(TernaryExpr x) {
            _default(x);
        }

        @Override
        public void _case(PrefixExpr x) {
            _default(x);
        }

        @Override
        public void _case(BinaryExpr x) {
            _default(x);
        }

        @Override
        public void _case(InstanceOf x) {
            _default(x);
        }

        @Override
        public void _case(BooleanExpr x) {
            _default(x);
        }

        @Override
        public void _case(TriggerVariableExpr x) {
            _default(x);
        }

        @Override
        public void _case(PackageVersionExpr x) {
            _default(x);
        }

        @Override
        public void _case(PostfixExpr x) {
            _default(x);
        }

        @Override
        public void _case(ArrayExpr x) {
            _default(x);
        }

        @Override
        public void _case(VariableExpr x) {
            _default(x);
        }

        @Override
        public void _case(MethodCallExpr x) {
            _default(x);
        }

        @Override
        public void _case(JavaMethodCallExpr x) {
            _default(x);
        }

        @Override
        public void _case(JavaVariableExpr x) {
            _default(x);
        }

        @Override
        public void _case(SuperMethodCallExpr x) {
            _default(x);
        }

        @Override
        public void _case(SuperVariableExpr x) {
            _default(x);
        }

        @Override
        public void _case(ThisMethodCallExpr x) {
            _default(x);
        }

        @Override
        public void _case(ThisVariableExpr x) {
            _default(x);
        }

        @Override
        public void _case(ClassRefExpr x) {
            _default(x);
        }

        @Override
        public void _case(LiteralExpr x) {
            _default(x);
        }

        @Override
        public void _case(NewExpr x) {
            _default(x);
        }

        @Override
        public void _case(NestedExpr x) {
            _default(x);
        }

        @Override
        public void _case(SoqlExpr x) {
            _default(x);
        }

        @Override
        public void _case(SoslExpr x) {
            _default(x);
        }

        /**
         * Side-effect fallback for unhandled variants; an empty implementation means those
         * variants are passed over without any action.
         */
        protected abstract void _default(Expr x);
    }

    /**
     * The expressions written with the java: prefix.
     */
    public abstract static class JavaExpr extends Expr {
        /**
         * Private like Expr's constructor, so only the nested java: variants can extend JavaExpr.
         * It adds no fields and does not implement match or _switch, so each subclass dispatches
         * to its own case.
         */
        private JavaExpr() {
        }
    }

    /**
     * One of the two variants without a loc. It holds the left operand, the assignment operator
     * and the right operand.
     */
    public static final class AssignmentExpr extends Expr {
        public final Expr left;
        public final AssignmentOp op;
        public final Expr right;

        public AssignmentExpr(Expr left, AssignmentOp op, Expr right) {
            this.left = left;
            this.op = op;
            this.right = right;
        }

        /**
         * Every variant repeats this exact body. It resolves correctly because overloads are
         * chosen from the static type of this, which is the enclosing class. A new variant
         * therefore needs its own override, not an inherited one, and matching cases in both
         * visitor interfaces.
         */
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Conditional node holding the condition and the two branch expressions with their shared
     * location.
     */
    public static final class TernaryExpr extends Expr {
        public final Loc loc;
        public final Expr condition;
        public final Expr trueExpr;
        public final Expr falseExpr;

        public TernaryExpr(Loc loc, Expr condition, Expr trueExpr, Expr falseExpr) {
            this.loc = loc;
            this.condition = condition;
            this.trueExpr = trueExpr;
            this.falseExpr = falseExpr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Holds an operator and one operand, like PostfixExpr, but in prefix order, which mirrors the
     * argument order of the two factories.
     */
    public static final class PrefixExpr extends Expr {
        public final Loc loc;
        public final PrefixOp op;
        public final Expr expr;

        public PrefixExpr(Loc loc, PrefixOp op, Expr expr) {
            this.loc = loc;
            this.op = op;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Shares the shape left, op, right with BooleanExpr; only the operator type differs, BinaryOp
     * here and BooleanOp there, so visitors see two distinct cases.
     */
    public static final class BinaryExpr extends Expr {
        public final Loc loc;
        public final Expr left;
        public final BinaryOp op;
        public final Expr right;

        public BinaryExpr(Loc loc, Expr left, BinaryOp op, Expr right) {
            this.loc = loc;
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Holds the tested expression and the TypeRef it is checked against.
     */
    public static final class InstanceOf extends Expr {
        public final Loc loc;
        public final Expr expr;
        public final TypeRef type;

        public InstanceOf(Loc loc, Expr expr, TypeRef type) {
            this.loc = loc;
            this.expr = expr;
            this.type = type;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class BooleanExpr extends Expr {
        public final Loc loc;
        public final Expr left;
        public final BooleanOp op;
        public final Expr right;

        public BooleanExpr(Loc loc, Expr left, BooleanOp op, Expr right) {
            this.loc = loc;
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Holds a single Identifier and no qualifying expression.
     */
    public static final class TriggerVariableExpr extends Expr {
        public final Loc loc;
        public final Identifier variable;

        public TriggerVariableExpr(Loc loc, Identifier variable) {
            this.loc = loc;
            this.variable = variable;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Wraps a VersionRef with its location and has no other operand.
     */
    public static final class PackageVersionExpr extends Expr {
        public final Loc loc;
        public final VersionRef version;

        public PackageVersionExpr(Loc loc, VersionRef version) {
            this.loc = loc;
            this.version = version;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class PostfixExpr extends Expr {
        public final Loc loc;
        public final Expr expr;
        public final PostfixOp op;

        public PostfixExpr(Loc loc, Expr expr, PostfixOp op) {
            this.loc = loc;
            this.expr = expr;
            this.op = op;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Indexing node in which expr is the indexed expression and index the subscript; both may be
     * any Expr variant.
     */
    public static final class ArrayExpr extends Expr {
        public final Loc loc;
        public final Expr expr;
        public final Expr index;

        public ArrayExpr(Loc loc, Expr expr, Expr index) {
            this.loc = loc;
            this.expr = expr;
            this.index = index;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Holds an optional leading expression, in the package's own Optional type, plus a list of
     * identifiers, both stored as given.
     */
    public static final class VariableExpr extends Expr {
        public final Loc loc;
        public final Optional<DottedExpr> dottedExpr;
        public final List<Identifier> names;

        public VariableExpr(Loc loc, Optional<DottedExpr> dottedExpr, List<Identifier> names) {
            this.loc = loc;
            this.dottedExpr = dottedExpr;
            this.names = names;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Has the same optional prefix and identifier list as VariableExpr, plus the grouped argument
     * expressions of the call.
     */
    public static final class MethodCallExpr extends Expr {
        public final Loc loc;
        public final Optional<DottedExpr> dottedExpr;
        public final List<Identifier> names;
        public final GroupedList<Expr> inputParameters;

        public MethodCallExpr(Loc loc, Optional<DottedExpr> dottedExpr, List<Identifier> names, GroupedList<Expr> inputParameters) {
            this.loc = loc;
            this.dottedExpr = dottedExpr;
            this.names = names;
            this.inputParameters = inputParameters;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Extends JavaExpr rather than Expr directly, yet a visitor still sees it through its own
     * case. It has names and arguments but no optional prefix.
     */
    public static final class JavaMethodCallExpr extends JavaExpr {
        public final Loc loc;
        public final List<Identifier> names;
        public final GroupedList<Expr> inputParameters;

        public JavaMethodCallExpr(Loc loc, List<Identifier> names, GroupedList<Expr> inputParameters) {
            this.loc = loc;
            this.names = names;
            this.inputParameters = inputParameters;
        }

        /**
         * Resolves to _case(JavaMethodCallExpr), because the overload is chosen from this class's
         * own type and not from JavaExpr.
         */
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * The java: counterpart of VariableExpr, without the optional prefix, and reached through its
     * own visitor case.
     */
    public static final class JavaVariableExpr extends JavaExpr {
        public final Loc loc;
        public final List<Identifier> names;

        public JavaVariableExpr(Loc loc, List<Identifier> names) {
            this.loc = loc;
            this.names = names;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Call through super, storing only the arguments and no target names.
     */
    public static final class SuperMethodCallExpr extends Expr {
        public final Loc loc;
        public final GroupedList<Expr> inputParameters;

        public SuperMethodCallExpr(Loc loc, GroupedList<Expr> inputParameters) {
            this.loc = loc;
            this.inputParameters = inputParameters;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Bare super reference whose only field is its location.
     */
    public static final class SuperVariableExpr extends Expr {
        public final Loc loc;

        public SuperVariableExpr(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Call through this, storing only the arguments.
     */
    public static final class ThisMethodCallExpr extends Expr {
        public final Loc loc;
        public final GroupedList<Expr> inputParameters;

        public ThisMethodCallExpr(Loc loc, GroupedList<Expr> inputParameters) {
            this.loc = loc;
            this.inputParameters = inputParameters;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Bare this reference whose only field is its location.
     */
    public static final class ThisVariableExpr extends Expr {
        public final Loc loc;

        public ThisVariableExpr(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Holds a TypeRef used as an expression, together with its location.
     */
    public static final class ClassRefExpr extends Expr {
        public final Loc loc;
        public final TypeRef type;

        public ClassRefExpr(Loc loc, TypeRef type) {
            this.loc = loc;
            this.type = type;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Holds only the Literal and no loc field. Unlike most variants, its position cannot be read
     * from a loc on this node.
     */
    public static final class LiteralExpr extends Expr {
        public final Literal literal;

        public LiteralExpr(Literal literal) {
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Wraps an ObjectCreator with the location of the creation expression.
     */
    public static final class NewExpr extends Expr {
        public final Loc loc;
        public final ObjectCreator creator;

        public NewExpr(Loc loc, ObjectCreator creator) {
            this.loc = loc;
            this.creator = creator;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Wraps one inner expression with its own location, storing no operator.
     */
    public static final class NestedExpr extends Expr {
        public final Loc loc;
        public final Expr expr;

        public NestedExpr(Loc loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Keeps the raw SOQL text beside the parsed Query. Both are stored as given, and nothing in
     * this class ties them together.
     */
    public static final class SoqlExpr extends Expr {
        public final Loc loc;
        public final String rawQuery;
        public final Query query;

        public SoqlExpr(Loc loc, String rawQuery, Query query) {
            this.loc = loc;
            this.rawQuery = rawQuery;
            this.query = query;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * SOSL counterpart of SoqlExpr, pairing the raw text with a parsed Search.
     */
    public static final class SoslExpr extends Expr {
        public final Loc loc;
        public final String rawQuery;
        public final Search search;

        public SoslExpr(Loc loc, String rawQuery, Search search) {
            this.loc = loc;
            this.rawQuery = rawQuery;
            this.search = search;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }
}
