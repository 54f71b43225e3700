/*
 * The arms of a when construct: ValueWhen pairs a list of value expressions with a statement,
 * TypeWhen pairs a type and an Identifier with one, and ElseWhen holds only a statement. Unlike
 * the other sums here it has no match or _switch, so code that reads these nodes must test the
 * concrete class itself.
 */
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

    public static final class ValueWhen extends WhenBlock {
        public final Loc loc;
        /**
         * Several expressions share one statement within a single ValueWhen.
         */
        public final List<Expr> values;
        public final Stmnt stmnt;

        public ValueWhen(Loc loc, List<Expr> values, Stmnt stmnt) {
            this.loc = loc;
            this.values = values;
            this.stmnt = stmnt;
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
    }

    public static final class ElseWhen extends WhenBlock {
        public final Loc loc;
        public final Stmnt stmnt;

        public ElseWhen(Loc loc, Stmnt stmnt) {
            this.loc = loc;
            this.stmnt = stmnt;
        }
    }
}
