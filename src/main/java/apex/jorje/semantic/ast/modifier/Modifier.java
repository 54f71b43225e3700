/*
 * Represents a keyword modifier whose type is fixed at construction and also passed to setType, so
 * getType() works without any resolve step. Traversal and validation do nothing, and getParameter
 * always gives null. When the type is bytecode visible, emitting writes a true flag under the
 * type's bytecode name.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

public class Modifier extends ModifierOrAnnotation {
    private final Loc loc;
    private final ModifierTypeInfo type;

    public Modifier(Loc loc, ModifierTypeInfo type) {
        this.loc = loc;
        this.type = type;
        setType(type);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
    }

    @Override
    public void emit(Emitter emitter) {
        if (type.isByteCodeVisible()) {
            emitter.getAnnotationVisitor().get().getAnnotationVisitor()
                .visit(getType().getByteCodeName(), true);

            // The test-method modifier also writes onInstall and seeAllData as false, using the
            // same "name@property" key form that annotation parameters use.
            if (type == ModifierTypeInfos.TEST_METHOD) {
                emitter.getAnnotationVisitor().get().getAnnotationVisitor()
                    .visit("testMethod@onInstall", false);
                emitter.getAnnotationVisitor().get().getAnnotationVisitor()
                    .visit("testMethod@seeAllData", false);
            }
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public ModifierTypeInfo getModifierType() {
        return type;
    }

    @Override
    public AnnotationParameter getParameter(String name) {
        return null;
    }
}
