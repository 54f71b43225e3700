/*
 * Checks GLOBAL members. Each overload passes its context and the GLOBAL modifier to
 * RuleUtil.validate with a visitor that accepts a type only when its own modifiers include GLOBAL.
 * Properties, fields and methods also get a SemanticException for each DEPRECATED type they
 * expose. Type contexts are accepted without any check.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.member.PropertyInfo;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class GlobalContextRule implements ContextRule {

    private GlobalContextRule() {}

    public static final ContextRule INSTANCE = new GlobalContextRule();

    private static final TypeInfoVisitor<Boolean> VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            // The decision reads only the type's own modifier set.
            return type.getModifiers().has(ModifierTypeInfos.GLOBAL);
        }
    };

    @Override
    public void validate(PropertyContext context) {
        PropertyInfo property = context.getPropertyInfo();
        RuleUtil.validate(context, ModifierTypeInfos.GLOBAL, VISITOR);

        // Unlike the method check, this runs even when the property itself is deprecated.
        if (property.getType().getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
            context.getErrors().add(new SemanticException(property.getLoc(),
                I18nSupport.getLabel("global.deprecate.if.type.deprecated", property.getType())));
        }
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        // A deprecated method may expose deprecated types; otherwise its return type and each
        // parameter type are checked.
        if (method.getModifiers().none(AnnotationTypeInfos.DEPRECATED)){
            if (method.getReturnType().getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
                context.getErrors().add(new SemanticException(method.getLoc(),
                    I18nSupport.getLabel("global.deprecate.if.return.deprecated", method.getReturnType())));
            }
            // One error is added per deprecated parameter type, all at the method's location, so
            // two such parameters give two errors.
            for (TypeInfo parameterType : method.getParameterTypes()) {
                if (parameterType.getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
                    context.getErrors().add(new SemanticException(method.getLoc(),
                        I18nSupport.getLabel("global.deprecate.if.parameter.deprecated", parameterType)));
                }
            }
        }

        RuleUtil.validate(context, ModifierTypeInfos.GLOBAL, VISITOR, VISITOR);
    }

    @Override
    public void validate(FieldContext context) {
        FieldInfo field = context.getFieldInfo();
        RuleUtil.validate(context, ModifierTypeInfos.GLOBAL, VISITOR);

        // As with properties, the field's own deprecation is not consulted.
        if (field.getType().getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
            context.getErrors().add(new SemanticException(field.getLoc(),
                I18nSupport.getLabel("global.deprecate.if.type.deprecated", field.getType())));
        }
    }

    @Override
    public void validate(TypeContext context) {}
}
