/*
 * Visitor over the three standard type kinds: user, wrapper and Apex types. Its nested Default
 * bridges the general type visitor to these overloads, so a subclass overrides only the kinds it
 * needs and the rest fall back to the inherited _default.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.semantic.symbol.type.WrapperTypeInfo;

public interface StandardTypeInfoVisitor<T> {

    T visit(UserTypeInfo type);

    T visit(WrapperTypeInfo type);

    T visit(ApexTypeInfo type);

    abstract class Default<T> extends TypeInfoVisitor.Default<T> implements StandardTypeInfoVisitor<T> {

        @Override
        public T visit(StandardTypeInfo type) {
            // Double dispatch: the type's accept picks the overload for its runtime kind, and the
            // anonymous visitor forwards to this instance's overloads so that subclass overrides
            // take effect.
            return type.accept(new StandardTypeInfoVisitor<T>() {

                @Override
                public T visit(UserTypeInfo type) {
                    return Default.this.visit(type);
                }

                @Override
                public T visit(WrapperTypeInfo type) {
                    return Default.this.visit(type);
                }

                @Override
                public T visit(ApexTypeInfo type) {
                    return Default.this.visit(type);
                }
            });
        }

        @Override
        public T visit(UserTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(WrapperTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(ApexTypeInfo type) {
            return _default(type);
        }
    }
}
