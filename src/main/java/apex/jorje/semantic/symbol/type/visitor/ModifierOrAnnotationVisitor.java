/*
 * Gives one visit overload for standard annotations and one for modifiers, so code can branch on
 * the concrete kind without casts. Default routes both overloads to _default, so a subclass
 * overrides only the case it treats differently.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;

public interface ModifierOrAnnotationVisitor<T> {
    /**
     * For Standard Annotations.
     */
    T visit(StandardAnnotationTypeInfo info);

    /**
     * For Modifiers.
     */
    T visit(ModifierTypeInfo info);

    abstract class Default<T> implements apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor<T> {

        protected abstract T _default(ModifierOrAnnotationTypeInfo info);

        @Override
        public T visit(StandardAnnotationTypeInfo info) {
            return _default(info);
        }

        @Override
        public T visit(ModifierTypeInfo info) {
            return _default(info);
        }
    }
}
