/*
 * Singleton ContextRule for setup methods: the method overload checks the return type and
 * parameters, while property, field and type contexts throw UnexpectedCodePathException, so only a
 * MethodContext can reach it without failing.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

public class TestSetupContextRule implements ContextRule {
    public static final TestSetupContextRule INSTANCE = new TestSetupContextRule();

    private TestSetupContextRule() {
        // This is a singleton
    }

    @Override
    public void validate(PropertyContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        // Compared by equals against TypeInfos.VOID; this check and the parameter check are
        // independent, so a method that returns a value and takes parameters gets both errors.
        if (!method.getReturnType().equals(TypeInfos.VOID)) {
            context.getErrors().add(new SemanticException(
                    method.getLoc(),
                    I18nSupport.getLabel("test.setup.must.return.void")));
        }

        if (!method.getParameters().isEmpty()) {
            context.getErrors().add(new SemanticException(
                    method.getLoc(),
                    I18nSupport.getLabel("test.setup.cannot.have.params")));
        }
    }

    @Override
    public void validate(FieldContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }
}
