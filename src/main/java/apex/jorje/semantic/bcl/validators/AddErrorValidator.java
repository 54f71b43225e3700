package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;

import java.util.List;

/**
 * addError on a scalar value marks a field of a record, so the receiver must end in a field of an
 * SObject type, as in acc.Name.addError('...'). Any other receiver, such as a local String, is
 * reported as method-not-found.
 */
public class AddErrorValidator implements BuiltInMethodValidator {

    /**
     * Holds no state, so one shared instance serves every call.
     */
    public static final AddErrorValidator INSTANCE = new AddErrorValidator();

    private AddErrorValidator() {}

    @Override
    public ErrorCollector validate(SymbolResolver symbols, MethodCallExpression expression) {
        ErrorCollector errors = ErrorCollector.create();
        // The variables the receiver goes through, in order. The last one is the member addError
        // is called on.
        List<Variable> variables = expression.getReferenceExpression().getVariables();

        // No variables means there is no field to mark. Otherwise the last variable must be
        // declared on an SObject type, as a record field is.
        if (variables.isEmpty()
            || Iterables.getLast(variables).getDefiningType().getBasicType() != BasicType.SOBJECT) {
            errors.add(new SemanticException(
                expression,
                I18nSupport.getLabel(
                    "invalid.method.not.found",
                    expression.getMethod().getSignature(),
                    expression.getReferenceExpression().getType()
                )
            ));
        }
        return errors;
    }
}
