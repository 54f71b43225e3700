/*
 * Singleton ContextRule for test methods: any method with at least one parameter gets an error,
 * the type level adds nothing, and the property and field overloads throw
 * UnexpectedCodePathException if reached.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.services.I18nSupport;

public class TestContextRule implements ContextRule {
    public static final TestContextRule INSTANCE = new TestContextRule();

    private TestContextRule() {
        // This is a singleton
    }

    @Override
    public void validate(PropertyContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        // The return type is not checked here, and one error is added however many parameters
        // there are.
        if (!method.getParameters().isEmpty()) {
            context.getErrors().add(new SemanticException(
                    method.getLoc(),
                    I18nSupport.getLabel("test.method.cannot.have.params")));
        }
    }

    @Override
    public void validate(FieldContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        // No additional checks at the type level.
    }
}
