/*
 * Base class for modifiers and annotations, holding the type that getType and setType share; it
 * stays null until a subclass sets it.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;

import java.util.Comparator;

public abstract class ModifierOrAnnotation implements AstNode {
    /**
     * Orders nodes by the bytecode name of their type. A null node, null type or null name sorts
     * after every named one, and two unnamed nodes compare equal. For example, "b", null and "a"
     * sort as "a", "b", null.
     */
    public static final Comparator<ModifierOrAnnotation> NAME_COMPARATOR = new Comparator<ModifierOrAnnotation>() {
        @Override
        public int compare(ModifierOrAnnotation o1, ModifierOrAnnotation o2) {
            String name1 = o1 == null || o1.getType() == null ? null : o1.getType().getByteCodeName();
            String name2 = o2 == null || o2.getType() == null ? null : o2.getType().getByteCodeName();

            if (name1 == null && name2 == null) {
                return 0;
            }
            if (name1 == null) {
                return 1;
            }
            if (name2 == null) {
                return -1;
            }

            return name1.compareTo(name2);
        }
    };

    private ModifierOrAnnotationTypeInfo type = null;

    protected ModifierOrAnnotation() {
    }

    public final ModifierOrAnnotationTypeInfo getType() {
        return type;
    }

    public final void setType(ModifierOrAnnotationTypeInfo type) {
        this.type = type;
    }

    public abstract AnnotationParameter getParameter(String name);
}
