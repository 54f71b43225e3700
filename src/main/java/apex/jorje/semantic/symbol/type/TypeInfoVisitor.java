/*
 * Visitor over the TypeInfo class hierarchy, with one visit overload per kind, so callers can
 * compute a result per kind without instanceof chains. Default funnels all fifteen overloads into
 * one abstract _default method. A subclass overrides only the kinds it treats specially and
 * handles the rest in one place.
 */
package apex.jorje.semantic.symbol.type;

public interface TypeInfoVisitor<T> {
    T visit(RootTypeInfo typeInfo);

    T visit(StandardTypeInfo typeInfo);

    T visit(CollectionTypeInfo typeInfo);

    T visit(MapTypeInfo typeInfo);

    T visit(ScalarTypeInfo typeInfo);

    T visit(ModifierOrAnnotationTypeInfo modifierOrAnnotationTypeInfo);

    T visit(GenericTypeInfo t);

    T visit(SObjectTypeInfo typeInfo);

    T visit(InternalTypeInfo typeInfo);

    T visit(JavaTypeInfo typeInfo);

    T visit(AuraComponentTypeInfo typeInfo);

    T visit(VfComponentTypeInfo typeInfo);

    T visit(FlowInterviewTypeInfo typeInfo);

    T visit(ArgumentTypeInfo typeInfo);

    T visit(UnresolvedTypeInfo typeInfo);

    /**
     * A visit overload added to the interface also needs a forwarding override here, or every
     * Default subclass stops compiling.
     */
    public abstract static class Default<T> implements TypeInfoVisitor<T> {
        /**
         * Receives every type whose visit overload the subclass did not override; it may return a
         * fallback value or throw, as the callers in TypeInfoUtil do.
         */
        protected abstract T _default(TypeInfo type);

        @Override
        public T visit(RootTypeInfo t) {
            return _default(t);
        }

        @Override
        public T visit(StandardTypeInfo t) {
            return _default(t);
        }

        @Override
        public T visit(CollectionTypeInfo t) {
            return _default(t);
        }

        @Override
        public T visit(MapTypeInfo t) {
            return _default(t);
        }

        @Override
        public T visit(ScalarTypeInfo t) {
            return _default(t);
        }

        @Override
        public T visit(ModifierOrAnnotationTypeInfo t) {
            return _default(t);
        }

        @Override
        public T visit(GenericTypeInfo t) {
            return _default(t);
        }

        @Override
        public T visit(SObjectTypeInfo t) {
            return _default(t);
        }

        @Override
        public T visit(InternalTypeInfo t) {
            return _default(t);
        }

        @Override
        public T visit(JavaTypeInfo t) {
            return _default(t);
        }

        @Override
        public T visit(AuraComponentTypeInfo t) {
            return _default(t);
        }

        @Override
        public T visit(VfComponentTypeInfo t) {
            return _default(t);
        }

        @Override
        public T visit(FlowInterviewTypeInfo t) {
            return _default(t);
        }

        @Override
        public T visit(ArgumentTypeInfo t) {
            return _default(t);
        }

        @Override
        public T visit(UnresolvedTypeInfo t) {
            return _default(t);
        }
    }
}
