package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.Rules;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;

import com.google.common.base.Predicate;

import java.util.Map;

/** Type info for modifiers and annotations. */
public interface ModifierOrAnnotationTypeInfo extends TypeInfo {

    <T> T accept( ModifierOrAnnotationVisitor<T> visitor );

    /**
     * Returns the properties in this annotation type.
     */
    Map<String, AnnotationProperty> getProperties();

    /**
     * Returns the rules on this annotation.
     */
    Rules getRules();

    /**
     * Returns true if this modifier should be serialized to bytecode.
     */
    boolean isByteCodeVisible();


    /**
     * Guava predicate for filtering a collection of modifiers and annotations down to those with
     * isByteCodeVisible() true.
     */
    Predicate<ModifierOrAnnotationTypeInfo> IS_VISIBLE = new Predicate<ModifierOrAnnotationTypeInfo>() {
        @Override public boolean apply(ModifierOrAnnotationTypeInfo modifier) {
            return modifier.isByteCodeVisible();
        }
    };
}
