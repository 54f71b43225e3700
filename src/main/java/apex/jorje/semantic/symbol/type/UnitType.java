/*
 * Lists the kinds of compilation unit a type can come from, and gives each kind a display label
 * that I18nSupport looks up once, when the enum constants are created. The TO_UNIT_TYPE match
 * block maps each parsed CompilationUnit variant to its kind. An invalid declaration unit gets no
 * kind and throws instead.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.services.I18nSupport;

public enum UnitType {
    CLASS("class.plural"),
    INTERFACE("interface.plural"),
    ENUM("enum.plural"),
    TRIGGER("trigger.plural"),
    ANNOTATION("annotation.plural"),
    ANONYMOUS("anonymous.plural"),
    UNRESOLVED("unresolved");

    private final String name;

    UnitType(String name) {
        // The argument is a label key; the stored name, and so toString, is the looked-up label.
        this.name = I18nSupport.getLabel(name);
    }

    @Override
    public String toString() {
        return name;
    }

    public static final CompilationUnit.MatchBlock<UnitType> TO_UNIT_TYPE = new CompilationUnit.MatchBlock<UnitType>() {
        @Override
        public UnitType _case(CompilationUnit.TriggerDeclUnit x) {
            return TRIGGER;
        }

        @Override
        public UnitType _case(CompilationUnit.AnonymousBlockUnit x) {
            return ANONYMOUS;
        }

        @Override
        public UnitType _case(CompilationUnit.EnumDeclUnit x) {
            return ENUM;
        }

        @Override
        public UnitType _case(CompilationUnit.ClassDeclUnit x) {
            return CLASS;
        }

        @Override
        public UnitType _case(CompilationUnit.InterfaceDeclUnit x) {
            return INTERFACE;
        }

        @Override
        public UnitType _case(CompilationUnit.InvalidDeclUnit x) {
            // Invalid declaration units have no kind, so this case throws rather than choosing
            // one.
            throw new UnexpectedCodePathException();
        }
    };
}
