package apex.jorje.data.ast;

import apex.jorje.data.Loc;

import java.util.List;

public abstract class WhenBlock {
    private WhenBlock() {
    }

    public static final ValueWhen _ValueWhen(Loc loc, List<Expr> values, Stmnt stmnt) {
        return new ValueWhen(loc, values, stmnt);
    }

    public static final TypeWhen _TypeWhen(Loc loc, TypeRef type, Identifier name, Stmnt stmnt) {
        return new TypeWhen(loc, type, name, stmnt);
    }

    public static final ElseWhen _ElseWhen(Loc loc, Stmnt stmnt) {
        return new ElseWhen(loc, stmnt);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public abstract void _switch(SwitchBlock switchBlock);

    public interface MatchBlock<R> {
        R _case(ValueWhen x);

        R _case(TypeWhen x);

        R _case(ElseWhen x);
    }

    public interface SwitchBlock {
        void _case(ValueWhen x);

        void _case(TypeWhen x);

        void _case(ElseWhen x);
    }

    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(ValueWhen x) {
            return _default(x);
        }

        @Override
        public R _case(TypeWhen x) {
            return _default(x);
        }

        @Override
        public R _case(ElseWhen x) {
            return _default(x);
        }

        protected abstract R _default(WhenBlock x);
    }

    public abstract static class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(ValueWhen x) {
            _default(x);
        }

        @Override
        public void _case(TypeWhen x) {
            _default(x);
        }

        @Override
        public void _case(ElseWhen x) {
            _default(x);
        }

        protected abstract void _default(WhenBlock x);
    }

    public static final class ValueWhen extends WhenBlock {
        public final Loc loc;
        public final List<Expr> values;
        public final Stmnt stmnt;

        public ValueWhen(Loc loc, List<Expr> values, Stmnt stmnt) {
            this.loc = loc;
            this.values = values;
            this.stmnt = stmnt;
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

    public static final class TypeWhen extends WhenBlock {
        public final Loc loc;
        public final TypeRef type;
        public final Identifier name;
        public final Stmnt stmnt;

        public TypeWhen(Loc loc, TypeRef type, Identifier name, Stmnt stmnt) {
            this.loc = loc;
            this.type = type;
            this.name = name;
            this.stmnt = stmnt;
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

    public static final class ElseWhen extends WhenBlock {
        public final Loc loc;
        public final Stmnt stmnt;

        public ElseWhen(Loc loc, Stmnt stmnt) {
            this.loc = loc;
            this.stmnt = stmnt;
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
