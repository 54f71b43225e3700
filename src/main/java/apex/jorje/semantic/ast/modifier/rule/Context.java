/*
 * Base for the element a ContextRule checks. It holds the shared error collector and the outermost
 * enclosing type, which getVersion and isTrusted read from.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

public abstract class Context {

    private final CodeUnitDetails outerMostType;
    private final ErrorCollector errors;

    Context(CodeUnitDetails currentType, ErrorCollector errors) {
        CodeUnitDetails outerMostType = currentType;
        // Walks outward through enclosing types until none remains, so a nested type reports the
        // version of the top-level type that contains it.
        while (outerMostType.getType().getEnclosingType() != null) {
            outerMostType = outerMostType.getType().getEnclosingType().getCodeUnitDetails();
        }
        this.outerMostType = outerMostType;
        this.errors = errors;
    }

    public abstract TypeInfo getDefiningType();
    public abstract Element getElement();

    public abstract void accept(ContextRule visitor);

    public final ErrorCollector getErrors() {
        return errors;
    }

    public abstract Modifiers getModifiers();

    public final Version getVersion() {
        return outerMostType.getApplicableVersion();
    }

    public final boolean isTrusted() {
        return outerMostType.isTrusted();
    }
}
