/*
 * Represents literal values as a closed family of eight node types, each with a Loc. The string
 * and numeric kinds also hold the value as a String, Integer, Long, Double or BigDecimal. Literals
 * are built through the static factories and consumed either by match, which returns a value from
 * a MatchBlock, or by _switch, which runs a SwitchBlock that returns nothing.
 * SwitchBlockWithDefault lets a visitor override only the kinds it needs and send the rest to one
 * method.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

import java.math.BigDecimal;

public abstract class Literal {
    /**
     * Private, so only the nested classes can extend Literal, and a visitor implementing all eight
     * cases handles every Literal that can exist.
     */
    private Literal() {
    }

    public static final StringLiteral _StringLiteral(Loc loc, String literal) {
        return new StringLiteral(loc, literal);
    }

    public static final IntegerLiteral _IntegerLiteral(Loc loc, Integer literal) {
        return new IntegerLiteral(loc, literal);
    }

    public static final LongLiteral _LongLiteral(Loc loc, Long literal) {
        return new LongLiteral(loc, literal);
    }

    public static final DoubleLiteral _DoubleLiteral(Loc loc, Double literal) {
        return new DoubleLiteral(loc, literal);
    }

    public static final DecimalLiteral _DecimalLiteral(Loc loc, BigDecimal literal) {
        return new DecimalLiteral(loc, literal);
    }

    public static final NullLiteral _NullLiteral(Loc loc) {
        return new NullLiteral(loc);
    }

    public static final TrueLiteral _TrueLiteral(Loc loc) {
        return new TrueLiteral(loc);
    }

    public static final FalseLiteral _FalseLiteral(Loc loc) {
        return new FalseLiteral(loc);
    }

    /**
     * Each subclass implements this by passing itself to the handler, so the compiler picks the
     * _case overload for that subclass.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Same dispatch as match, for handlers that act on the node and return nothing.
     */
    public abstract void _switch(SwitchBlock switchBlock);

    /**
     * Adding a literal kind means adding a method here and in SwitchBlock, which breaks every
     * existing implementer until it handles the new case.
     */
    public interface MatchBlock<R> {
        R _case(StringLiteral x);

        R _case(IntegerLiteral x);

        R _case(LongLiteral x);

        R _case(DoubleLiteral x);

        R _case(DecimalLiteral x);

        R _case(NullLiteral x);

        R _case(TrueLiteral x);

        R _case(FalseLiteral x);
    }

    public interface SwitchBlock {
        void _case(StringLiteral x);

        void _case(IntegerLiteral x);

        void _case(LongLiteral x);

        void _case(DoubleLiteral x);

        void _case(DecimalLiteral x);

        void _case(NullLiteral x);

        void _case(TrueLiteral x);

        void _case(FalseLiteral x);
    }

    /**
     * Every _case here forwards to _default, so a subclass overrides only the kinds it treats
     * specially. For example, overriding only _case(NullLiteral) sends null literals there and the
     * other seven kinds to _default.
     */
    public abstract static class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(StringLiteral x) {
            _default(x);
        }

        @Override
        public void _case(IntegerLiteral x) {
            _default(x);
        }

        @Override
        public void _case(LongLiteral x) {
            _default(x);
        }

        @Override
        public void _case(DoubleLiteral x) {
            _default(x);
        }

        @Override
        public void _case(DecimalLiteral x) {
            _default(x);
        }

        @Override
        public void _case(NullLiteral x) {
            _default(x);
        }

        @Override
        public void _case(TrueLiteral x) {
            _default(x);
        }

        @Override
        public void _case(FalseLiteral x) {
            _default(x);
        }

        /**
         * Receives the node typed as Literal; call match or _switch on it, or cast it, to reach
         * the subclass fields.
         */
        protected abstract void _default(Literal x);
    }

    public static final class StringLiteral extends Literal {
        public final Loc loc;
        public final String literal;

        public StringLiteral(Loc loc, String literal) {
            this.loc = loc;
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            // This has static type StringLiteral here, which is what selects _case(StringLiteral);
            // each sibling repeats this body for its own type.
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class IntegerLiteral extends Literal {
        public final Loc loc;
        /**
         * A boxed Integer, so the field can hold null; the constructor and factory pass it through
         * unchecked.
         */
        public final Integer literal;

        public IntegerLiteral(Loc loc, Integer literal) {
            this.loc = loc;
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
     * A separate kind from IntegerLiteral, so a visitor tells the two apart by which _case runs,
     * not by the size of the number.
     */
    public static final class LongLiteral extends Literal {
        public final Loc loc;
        public final Long literal;

        public LongLiteral(Loc loc, Long literal) {
            this.loc = loc;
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

    public static final class DoubleLiteral extends Literal {
        public final Loc loc;
        public final Double literal;

        public DoubleLiteral(Loc loc, Double literal) {
            this.loc = loc;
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

    public static final class DecimalLiteral extends Literal {
        public final Loc loc;
        /**
         * BigDecimal holds decimal digits exactly, so a value such as 0.1 keeps its exact value
         * and scale, unlike the binary approximation a Double stores.
         */
        public final BigDecimal literal;

        public DecimalLiteral(Loc loc, BigDecimal literal) {
            this.loc = loc;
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
     * NullLiteral, TrueLiteral and FalseLiteral carry no value field; the class itself stands for
     * the value, which a visitor reads from the _case that runs.
     */
    public static final class NullLiteral extends Literal {
        public final Loc loc;

        public NullLiteral(Loc loc) {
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

    public static final class TrueLiteral extends Literal {
        public final Loc loc;

        public TrueLiteral(Loc loc) {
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

    public static final class FalseLiteral extends Literal {
        public final Loc loc;

        public FalseLiteral(Loc loc) {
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
}
