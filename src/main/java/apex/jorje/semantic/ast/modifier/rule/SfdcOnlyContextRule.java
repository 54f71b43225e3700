/*
 * Singleton ContextRule that acts only at the type level and reports an error at each field
 * declared global inside a class.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

public class SfdcOnlyContextRule implements ContextRule {
    public static final SfdcOnlyContextRule INSTANCE = new SfdcOnlyContextRule();

    private SfdcOnlyContextRule() {

    }

    @Override
    public void validate(PropertyContext context) {}

    @Override
    public void validate(MethodContext context) {}

    @Override
    public void validate(FieldContext context) {}

    @Override
    public void validate(TypeContext context) {
        // Applies only when the unit type is exactly CLASS, so interfaces, enums and anonymous
        // types pass; every global field gets its own error. The property, method and field
        // overloads do nothing.
        if (context.getDefiningType().getUnitType() == UnitType.CLASS) {
            for (FieldInfo field : context.getDefiningType().fields().all()) {
                if (field.getModifiers().has(ModifierTypeInfos.GLOBAL)) {
                    context.getErrors().add(new SemanticException(
                            field.getLoc(),
                            I18nSupport.getLabel("sfdc.only.cannot.have.global.fields")));
                }
            }
        }
    }
}
