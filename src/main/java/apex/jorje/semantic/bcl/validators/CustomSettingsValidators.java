/*
 * Two stateless singletons share one private check. StandardCustomSettingsValidator passes
 * listOnly as false and GetAllCustomSettingsValidator passes true. check visits the receiver
 * expression's type: only an SObjectTypeInfo can pass, judged by its metadata, and every other
 * type falls to _default and fails. A failure adds one method-not-found error naming the method
 * signature and the receiver type, and on success the returned collector is empty.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectMetadata;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

/**
 * The custom-setting methods exist on every concrete SObject type but only work on custom
 * settings. A call on another SObject type is reported as method-not-found.
 */
public class CustomSettingsValidators {

    /**
     * No instances are made; only the nested validators are used.
     */
    private CustomSettingsValidators() {}

    /**
     * getInstance and getOrgDefaults: any custom setting, list or hierarchy.
     */
    public static class StandardCustomSettingsValidator implements BuiltInMethodValidator {
        private static final StandardCustomSettingsValidator INSTANCE = new StandardCustomSettingsValidator();

        private StandardCustomSettingsValidator() {}

        public static StandardCustomSettingsValidator get() {
            return INSTANCE;
        }

        @Override
        public ErrorCollector validate(SymbolResolver symbols, MethodCallExpression expression) {
            return check(expression, false);
        }
    }

    /**
     * getAll: list custom settings only.
     */
    public static class GetAllCustomSettingsValidator implements BuiltInMethodValidator {
        private static final GetAllCustomSettingsValidator INSTANCE = new GetAllCustomSettingsValidator();

        private GetAllCustomSettingsValidator() {}

        public static GetAllCustomSettingsValidator get() {
            return INSTANCE;
        }

        @Override
        public ErrorCollector validate(SymbolResolver symbols, MethodCallExpression expression) {
            return check(expression, true);
        }
    }

    private static ErrorCollector check(MethodCallExpression expression, final boolean listOnly) {
        ErrorCollector errors = ErrorCollector.create();
        // The receiver expression's type, not the method's return type, decides the outcome.
        TypeInfo type = expression.getReferenceExpression().getType();

        boolean valid = type.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                SObjectMetadata metadata = type.getMetadata();
                // Example: a custom setting whose custom-setting type is not LIST passes for
                // getInstance, since isCustomSetting holds, but fails for getAll.
                return listOnly
                    ? metadata.getCustomSettingType() == SObjectMetadata.CustomSettingType.LIST
                    : metadata.isCustomSetting();
            }
        });

        // At most one error is added per call, and the collector is returned either way, so
        // callers check whether it is empty.
        if (!valid) {
            errors.add(new SemanticException(
                expression,
                I18nSupport.getLabel("invalid.method.not.found", expression.getMethod().getSignature(), type)
            ));
        }
        return errors;
    }
}
