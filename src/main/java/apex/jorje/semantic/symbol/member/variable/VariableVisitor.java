/*
 * Declares a double-dispatch visitor over eleven variable kinds. A variable's accept method, as in
 * VfComponentPropertyInfo, calls the matching visit overload with a Context. Context carries
 * per-access details: the source location, what precedes the name, and whether the store is the
 * initial one. Default routes every overload to one _default method, so subclasses override only
 * the kinds they treat differently.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.expression.IdentifierContext;

import com.google.common.base.Function;

public interface VariableVisitor<T> {
    T visit(LocalInfo info, Context context);

    T visit(StandardFieldInfo info, Context context);

    T visit(StandardPropertyInfo info, Context context);

    T visit(TriggerFieldInfo info, Context context);

    T visit(TriggerPropertyInfo info, Context context);

    T visit(SObjectFieldInfo info, Context context);

    T visit(VfComponentPropertyInfo info, Context context);

    T visit(FlowInterviewPropertyInfo info, Context context);

    T visit(AuraComponentPropertyInfo info, Context context);

    T visit(SObjectListPeelInfo info, Context context);

    T visit(LoadOnlyFieldInfo info, Context context);

    class Context {
        /**
         * Guava Function that extracts the qualifier kind from a Context. It reads previous
         * directly, so a null input throws NullPointerException.
         */
        public static final Function<Context, IdentifierContext> TO_IDENTIFIER_CONTEXT = new Function<Context, IdentifierContext>() {
            @Override
            public IdentifierContext apply(Context input) {
                return input.previous;
            }
        };

        /**
         * An alias for null, not an empty Context. A visitor that reads loc or previous from it
         * throws NullPointerException.
         */
        public static final Context NONE = null;

        public final Loc loc;
        /**
         * Defaults to NONE, meaning a bare name. validateContext and the store emitter branch on
         * this value.
         */
        public IdentifierContext previous = IdentifierContext.NONE;
        /**
         * When true, both validateFinalField and the store emitter skip their final-field
         * handling.
         */
        public boolean isInitialStore;
        public boolean emitLast;
        public boolean isLast;

        public Context(Loc loc) {
            this.loc = loc;
        }

        public Context() {
            this(Loc._SyntheticLoc());
        }
    }

    abstract class Default<T> implements VariableVisitor<T> {
        /**
         * Receives every variable kind a subclass does not override, typed as the common Variable.
         */
        protected abstract T _default(Variable info, VariableVisitor.Context context);

        @Override
        public T visit(LocalInfo info, VariableVisitor.Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(StandardFieldInfo info, VariableVisitor.Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(StandardPropertyInfo info, VariableVisitor.Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(TriggerFieldInfo info, VariableVisitor.Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(TriggerPropertyInfo info, VariableVisitor.Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(SObjectFieldInfo info, VariableVisitor.Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(VfComponentPropertyInfo info, VariableVisitor.Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(FlowInterviewPropertyInfo info, VariableVisitor.Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(AuraComponentPropertyInfo info, VariableVisitor.Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(SObjectListPeelInfo info, VariableVisitor.Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(LoadOnlyFieldInfo info, VariableVisitor.Context context) {
            return _default(info, context);
        }
    }
}
