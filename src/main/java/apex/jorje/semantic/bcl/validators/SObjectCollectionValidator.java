package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

/**
 * Lets a List or Map method through only when the list elements, or the map values, are SObjects.
 * Otherwise the call is reported as method-not-found, as if the method were not on the type.
 */
public class SObjectCollectionValidator implements BuiltInMethodValidator {

    /**
     * Holds no state, so one shared instance serves every call.
     */
    public static final SObjectCollectionValidator INSTANCE = new SObjectCollectionValidator();

    private SObjectCollectionValidator() {}

    @Override
    public ErrorCollector validate(SymbolResolver symbols, MethodCallExpression expression) {
        ErrorCollector errors = ErrorCollector.create();
        TypeInfo type = expression.getReferenceExpression().getType();
        // For a map only the value type counts, e.g. Map<Id, Account> passes but Map<Account,
        // String> does not.
        TypeInfo elementType = CollectionTypeInfoUtil.isMap(type)
            ? CollectionTypeInfoUtil.getValueType(type)
            : CollectionTypeInfoUtil.getElementType(type);

        // A collection of any other element type, e.g. List<String>, gets method-not-found.
        if (elementType.getBasicType() != BasicType.SOBJECT) {
            errors.add(new SemanticException(
                expression,
                I18nSupport.getLabel("invalid.method.not.found", expression.getMethod().getSignature(), type)
            ));
        }
        return errors;
    }
}
