/*
 * Models the two shapes of a for-loop header as a closed family. The enhanced form holds an
 * Optional TypeRef and one ForInit. The C-style form holds Optional inits, condition and control
 * parts. Nodes are built through the static factories and taken apart with match, which returns
 * whatever the handler's chosen _case returns.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;

public abstract class ForControl {
    /**
     * Private, so only the two nested classes can extend ForControl, and a MatchBlock with both
     * cases covers every instance.
     */
    private ForControl() {
    }

    public static final EnhancedForControl _EnhancedForControl(Loc loc, Optional<TypeRef> type, ForInit init) {
        return new EnhancedForControl(loc, type, init);
    }

    public static final CStyleForControl _CStyleForControl(Loc loc, Optional<ForInits> inits, Optional<Expr> condition, Optional<Expr> control) {
        return new CStyleForControl(loc, inits, condition, control);
    }

    /**
     * Each subclass passes itself, so overload resolution picks the _case for its own class
     * without any instanceof test.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(EnhancedForControl x);

        R _case(CStyleForControl x);
    }

    public static final class EnhancedForControl extends ForControl {
        public final Loc loc;
        public final Optional<TypeRef> type;
        public final ForInit init;

        public EnhancedForControl(Loc loc, Optional<TypeRef> type, ForInit init) {
            this.loc = loc;
            this.type = type;
            this.init = init;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class CStyleForControl extends ForControl {
        public final Loc loc;
        public final Optional<ForInits> inits;
        public final Optional<Expr> condition;
        public final Optional<Expr> control;

        public CStyleForControl(Loc loc, Optional<ForInits> inits, Optional<Expr> condition, Optional<Expr> control) {
            this.loc = loc;
            this.inits = inits;
            this.condition = condition;
            this.control = control;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
