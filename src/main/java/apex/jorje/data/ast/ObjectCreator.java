/*
 * Represents the forms of an object-creation expression as a closed family of eight node types,
 * built through the static factories and taken apart with match. List, Set and Map each come in
 * two shapes: an init form with a list of TypeRefs and one Optional Expr, and a literal form whose
 * entries sit in a GroupedList. NameValueCreator and NormalObjectCreator name a single TypeRef and
 * hold a GroupedList of NameValueParameter or of Expr.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;

import java.util.List;

public abstract class ObjectCreator {
    /**
     * Private, so only these eight nested classes extend ObjectCreator, and a MatchBlock
     * implementing all eight cases is exhaustive.
     */
    private ObjectCreator() {
    }

    public static final ListInitCreator _ListInitCreator(Loc loc, List<TypeRef> types, Optional<Expr> expr) {
        return new ListInitCreator(loc, types, expr);
    }

    public static final ListLiteralCreator _ListLiteralCreator(Loc loc, List<TypeRef> types, GroupedList<Expr> values) {
        return new ListLiteralCreator(loc, types, values);
    }

    public static final SetInitCreator _SetInitCreator(Loc loc, List<TypeRef> types, Optional<Expr> expr) {
        return new SetInitCreator(loc, types, expr);
    }

    public static final SetLiteralCreator _SetLiteralCreator(Loc loc, List<TypeRef> types, GroupedList<Expr> values) {
        return new SetLiteralCreator(loc, types, values);
    }

    public static final MapInitCreator _MapInitCreator(Loc loc, List<TypeRef> types, Optional<Expr> expr) {
        return new MapInitCreator(loc, types, expr);
    }

    public static final MapLiteralCreator _MapLiteralCreator(Loc loc, List<TypeRef> types, GroupedList<MapLiteralKeyValue> pairs) {
        return new MapLiteralCreator(loc, types, pairs);
    }

    public static final NameValueCreator _NameValueCreator(Loc loc, TypeRef type, GroupedList<NameValueParameter> keyValues) {
        return new NameValueCreator(loc, type, keyValues);
    }

    public static final NormalObjectCreator _NormalObjectCreator(Loc loc, TypeRef type, GroupedList<Expr> inputParameters) {
        return new NormalObjectCreator(loc, type, inputParameters);
    }

    /**
     * There is no _switch or default adapter here, so every handler must be a MatchBlock and
     * return a value; use Void and return null when only side effects are wanted.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * The overloads differ only by parameter type, so calling _case directly with an expression
     * typed as ObjectCreator does not compile; match is the way in.
     */
    public interface MatchBlock<R> {
        R _case(ListInitCreator x);

        R _case(ListLiteralCreator x);

        R _case(SetInitCreator x);

        R _case(SetLiteralCreator x);

        R _case(MapInitCreator x);

        R _case(MapLiteralCreator x);

        R _case(NameValueCreator x);

        R _case(NormalObjectCreator x);
    }

    /**
     * The three init forms share one shape, the TypeRefs and an Optional Expr; because they are
     * separate classes, a handler learns the collection kind from which _case runs.
     */
    public static final class ListInitCreator extends ObjectCreator {
        public final Loc loc;
        /**
         * Stored by reference as passed; the constructor accepts an empty list.
         */
        public final List<TypeRef> types;
        public final Optional<Expr> expr;

        public ListInitCreator(Loc loc, List<TypeRef> types, Optional<Expr> expr) {
            this.loc = loc;
            this.types = types;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            // Passing this, typed as ListInitCreator here, picks the matching overload; each
            // sibling repeats the body for its own type.
            return matchBlock._case(this);
        }
    }

    /**
     * Literal forms keep their element Exprs in a GroupedList, whose Loc spans the delimited
     * group, apart from this node's own Loc.
     */
    public static final class ListLiteralCreator extends ObjectCreator {
        public final Loc loc;
        public final List<TypeRef> types;
        public final GroupedList<Expr> values;

        public ListLiteralCreator(Loc loc, List<TypeRef> types, GroupedList<Expr> values) {
            this.loc = loc;
            this.types = types;
            this.values = values;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class SetInitCreator extends ObjectCreator {
        public final Loc loc;
        public final List<TypeRef> types;
        public final Optional<Expr> expr;

        public SetInitCreator(Loc loc, List<TypeRef> types, Optional<Expr> expr) {
            this.loc = loc;
            this.types = types;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class SetLiteralCreator extends ObjectCreator {
        public final Loc loc;
        public final List<TypeRef> types;
        public final GroupedList<Expr> values;

        public SetLiteralCreator(Loc loc, List<TypeRef> types, GroupedList<Expr> values) {
            this.loc = loc;
            this.types = types;
            this.values = values;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class MapInitCreator extends ObjectCreator {
        public final Loc loc;
        public final List<TypeRef> types;
        public final Optional<Expr> expr;

        public MapInitCreator(Loc loc, List<TypeRef> types, Optional<Expr> expr) {
            this.loc = loc;
            this.types = types;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Unlike the other literal forms, the entries are MapLiteralKeyValue nodes, each with its own
     * Loc and a key and value Expr.
     */
    public static final class MapLiteralCreator extends ObjectCreator {
        public final Loc loc;
        public final List<TypeRef> types;
        public final GroupedList<MapLiteralKeyValue> pairs;

        public MapLiteralCreator(Loc loc, List<TypeRef> types, GroupedList<MapLiteralKeyValue> pairs) {
            this.loc = loc;
            this.types = types;
            this.pairs = pairs;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Holds one TypeRef, not a list, and a GroupedList of NameValueParameter, so each value is
     * tied to an Identifier rather than to a position.
     */
    public static final class NameValueCreator extends ObjectCreator {
        public final Loc loc;
        public final TypeRef type;
        public final GroupedList<NameValueParameter> keyValues;

        public NameValueCreator(Loc loc, TypeRef type, GroupedList<NameValueParameter> keyValues) {
            this.loc = loc;
            this.type = type;
            this.keyValues = keyValues;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Same single TypeRef as NameValueCreator, but the GroupedList holds bare Exprs, which can
     * only be told apart by their order.
     */
    public static final class NormalObjectCreator extends ObjectCreator {
        public final Loc loc;
        public final TypeRef type;
        public final GroupedList<Expr> inputParameters;

        public NormalObjectCreator(Loc loc, TypeRef type, GroupedList<Expr> inputParameters) {
            this.loc = loc;
            this.type = type;
            this.inputParameters = inputParameters;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
