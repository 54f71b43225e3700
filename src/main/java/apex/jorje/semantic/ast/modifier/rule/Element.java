/*
 * Kinds of element a rule can apply to, each shown as a localized plural label.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.services.I18nSupport;

public enum Element {
    FIELD("field.plural"),
    PROPERTY("property.plural"),
    LOCAL("local.plural"),
    PARAMETER("parameter.plural"),
    METHOD("method.plural"),
    CONSTRUCTOR("constructor.plural"),
    CLASS("class.plural"),
    INTERFACE("interface.plural"),
    ENUM("enum.plural"),
    TRIGGER("trigger.plural");

    private final String name;

    /**
     * The label is resolved once, when the enum is initialized, and toString returns it.
     */
    private Element(String label) {
        this.name = I18nSupport.getLabel(label);
    }

    @Override
    public String toString() {
        return name;
    }
}
