/*
 * Models a source position as one of two cases: a RealLoc with line, column and a character range,
 * or a SyntheticLoc for nodes with no source text. Consumers branch on the case through match,
 * which returns a value, or _switch, which only runs side effects. Each subclass calls the
 * overload for its own type, so dispatch needs no instanceof.
 */
package apex.jorje.data;

public abstract class Loc {
    /**
     * Private, so only the two nested classes can extend Loc, and any MatchBlock or SwitchBlock
     * that handles both cases is exhaustive.
     */
    private Loc() {
    }

    public static final RealLoc _RealLoc(int line, int column, int startIndex, int endIndex) {
        return new RealLoc(line, column, startIndex, endIndex);
    }

    public static final SyntheticLoc _SyntheticLoc() {
        return new SyntheticLoc();
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public abstract void _switch(SwitchBlock switchBlock);

    public interface MatchBlock<R> {
        R _case(RealLoc x);

        R _case(SyntheticLoc x);
    }

    public interface SwitchBlock {
        void _case(RealLoc x);

        void _case(SyntheticLoc x);
    }

    /**
     * line and column are 1-based; startIndex and endIndex are 0-based offsets in the parsed text,
     * endIndex exclusive.
     */
    public static final class RealLoc extends Loc {
        public final int line;
        public final int column;
        public final int startIndex;
        public final int endIndex;

        public RealLoc(int line, int column, int startIndex, int endIndex) {
            this.line = line;
            this.column = column;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // instanceof also rejects null and SyntheticLoc, so a real location never equals a
            // synthetic one.
            if (!(o instanceof RealLoc)) return false;
            RealLoc other = (RealLoc) o;
            return line == other.line && column == other.column
                    && startIndex == other.startIndex && endIndex == other.endIndex;
        }

        @Override
        public int hashCode() {
            int result = line;
            result = 31 * result + column;
            result = 31 * result + startIndex;
            result = 31 * result + endIndex;
            return result;
        }

        @Override
        public String toString() {
            return "RealLoc(line=" + line + ", column=" + column + ", startIndex=" + startIndex
                    + ", endIndex=" + endIndex + ")";
        }
    }

    public static final class SyntheticLoc extends Loc {
        public SyntheticLoc() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }

        @Override
        public boolean equals(Object o) {
            // All synthetic locations are interchangeable: any two compare equal, and the constant
            // hash 0 keeps hashing consistent with that.
            return o instanceof SyntheticLoc;
        }

        @Override
        public int hashCode() {
            return 0;
        }

        @Override
        public String toString() {
            return "SyntheticLoc()";
        }
    }
}
