/*
 * Declares one visit overload per kind of TypeInfo, so code can act on the concrete kind of a type
 * without casts. Default sends every overload to the single _default method. A subclass therefore
 * states a fallback result once and overrides only the kinds it treats specially. Visibility works
 * this way: its anonymous Default returns true for every type and overrides only the
 * GenericTypeInfo case to check type arguments. Adding an overload here without a matching method
 * in Default leaves every Default subclass to implement it.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.AuraComponentTypeInfo;
import apex.jorje.semantic.symbol.type.FlowInterviewTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

public interface TypeInfoVisitor<T> {

    /**
     * For various standard types.
     */
    T visit(StandardTypeInfo info);

    /**
     * For various scalar types.
     */
    T visit(ScalarTypeInfo info);

    T visit(ModifierOrAnnotationTypeInfo info);

    T visit(GenericTypeInfo info);

    T visit(InternalTypeInfo info);

    T visit(ArgumentTypeInfo info);

    T visit(JavaTypeInfo info);

    T visit(SObjectTypeInfo info);

    T visit(AuraComponentTypeInfo info);

    T visit(VfComponentTypeInfo info);

    T visit(FlowInterviewTypeInfo info);

    abstract class Default<T> implements TypeInfoVisitor<T> {

        /**
         * Receives each info as a plain TypeInfo, so the fallback cannot tell the kinds apart
         * unless it checks the runtime class.
         */
        protected abstract T _default(TypeInfo info);

        @Override
        public T visit(StandardTypeInfo info) {
            return _default(info);
        }

        @Override
        public T visit(ScalarTypeInfo info) {
            return _default(info);
        }

        @Override
        public T visit(ModifierOrAnnotationTypeInfo info) {
            return _default(info);
        }

        @Override
        public T visit(InternalTypeInfo info) {
            return _default(info);
        }

        @Override
        public T visit(GenericTypeInfo info) {
            return _default(info);
        }

        @Override
        public T visit(ArgumentTypeInfo info) {
            return _default(info);
        }

        @Override
        public T visit(JavaTypeInfo info) {
            return _default(info);
        }

        @Override
        public T visit(SObjectTypeInfo info) {
            return _default(info);
        }

        @Override
        public T visit(AuraComponentTypeInfo info) {
            return _default(info);
        }

        @Override
        public T visit(VfComponentTypeInfo info) {
            return _default(info);
        }

        @Override
        public T visit(FlowInterviewTypeInfo info) {
            return _default(info);
        }
    }
}
