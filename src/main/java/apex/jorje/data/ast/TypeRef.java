/*
 * Closed sum of type references in the syntax tree: a class type named by a list of identifiers,
 * with optional type arguments and an optional JavaRef, or an array that wraps its element type.
 * The private constructor limits subclasses to the two nested ones. match returns the value of the
 * chosen case, while _switch runs a void case. Each concrete class passes itself, so the overload
 * for its own class is the one called.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;

import java.util.List;

public abstract class TypeRef {
    private TypeRef() {
    }

    public static final ClassTypeRef _ClassTypeRef(Loc loc, List<Identifier> className, Optional<List<TypeRef>> typeArguments, Optional<JavaRef> javaRef) {
        return new ClassTypeRef(loc, className, typeArguments, javaRef);
    }

    public static final ArrayTypeRef _ArrayTypeRef(Loc loc, TypeRef heldType) {
        return new ArrayTypeRef(loc, heldType);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public abstract void _switch(SwitchBlock switchBlock);

    public interface MatchBlock<R> {
        R _case(ClassTypeRef x);

        R _case(ArrayTypeRef x);
    }

    public interface SwitchBlock {
        void _case(ClassTypeRef x);

        void _case(ArrayTypeRef x);
    }

    public static final class ClassTypeRef extends TypeRef {
        public final Loc loc;
        /**
         * The class name as a list of identifiers, kept in order.
         */
        public final List<Identifier> className;
        public final Optional<List<TypeRef>> typeArguments;
        public final Optional<JavaRef> javaRef;

        public ClassTypeRef(Loc loc, List<Identifier> className, Optional<List<TypeRef>> typeArguments, Optional<JavaRef> javaRef) {
            this.loc = loc;
            this.className = className;
            this.typeArguments = typeArguments;
            this.javaRef = javaRef;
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

    public static final class ArrayTypeRef extends TypeRef {
        public final Loc loc;
        /**
         * The element type is itself any TypeRef, so an array of arrays is a chain of ArrayTypeRef
         * nodes ending in a ClassTypeRef.
         */
        public final TypeRef heldType;

        public ArrayTypeRef(Loc loc, TypeRef heldType) {
            this.loc = loc;
            this.heldType = heldType;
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
