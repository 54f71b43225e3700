/*
 * Shared checks that report, through a context's error collector, when a modifier or annotation
 * sits on a member whose types it cannot accept. The three package-private validate overloads take
 * caller-supplied TypeInfoVisitor<Boolean> objects that return true for a supported type. A false
 * result becomes a SemanticException at the member's location and is recorded rather than thrown.
 * validateHasTopLevelModifiers is a separate public check on a whole compilation.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.member.PropertyInfo;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class RuleUtil {

    /**
     * Checks each parameter type, then the return type; every rejected parameter adds its own
     * error, so two bad parameters plus a bad return type give three errors. The return check runs
     * even when parameters failed.
     */
    static void validate(MethodContext context,
            ModifierOrAnnotationTypeInfo modifier,
            TypeInfoVisitor<Boolean> parameterTypeVisitor,
            TypeInfoVisitor<Boolean> returnTypeVisitor) {
        MethodInfo method = context.getMethodInfo();

        for (TypeInfo parameter : method.getParameterTypes()) {
            if (!parameter.accept(parameterTypeVisitor)) {
                context.getErrors().add(new SemanticException(
                        method.getLoc(),
                        I18nSupport.getLabel("method.does.not.support.parameter.type",
                                modifier, parameter)));
            }
        }

        if (!method.getReturnType().accept(returnTypeVisitor)) {
            context.getErrors().add(new SemanticException(
                    method.getLoc(),
                    I18nSupport.getLabel("method.does.not.support.return.type",
                            modifier, method.getReturnType())));
        }
    }

    /**
     * One check of the field's declared type; the message names both the modifier and the rejected
     * type.
     */
    static void validate(FieldContext context,
            ModifierOrAnnotationTypeInfo modifier,
            TypeInfoVisitor<Boolean> visitor) {
        FieldInfo field = context.getFieldInfo();

        if (!field.getType().accept(visitor)) {
            context.getErrors().add(new SemanticException(
                    field.getLoc(),
                    I18nSupport.getLabel("field.does.not.support.type",
                            modifier, field.getType())));
        }
    }

    /**
     * Mirrors the field check for properties and reuses the same field message label.
     */
    static void validate(PropertyContext context,
                      ModifierOrAnnotationTypeInfo modifier,
                      TypeInfoVisitor<Boolean> visitor) {
        PropertyInfo property = context.getPropertyInfo();

        if (!property.getType().accept(visitor)) {
            context.getErrors().add(new SemanticException(
                    property.getLoc(),
                    I18nSupport.getLabel("field.does.not.support.type",
                            modifier, property.getType())));
        }
    }

    /**
     * Nested types are skipped entirely; a top-level type passes with global or public, or with
     * the IS_TEST annotation, and otherwise gets one error attached to the compilation itself.
     */
    public static void validateHasTopLevelModifiers(Compilation compilation) {
        if (TypeInfoUtil.isTopLevel(compilation.getType())) {
            Modifiers modifiers = compilation.getType().getModifiers();

            boolean isValid = modifiers.has(ModifierTypeInfos.GLOBAL)
                    || modifiers.has(ModifierTypeInfos.PUBLIC)
                    || modifiers.has(AnnotationTypeInfos.IS_TEST);

            if (!isValid) {
                compilation.getErrors().add(new SemanticException(
                        compilation,
                        I18nSupport.getLabel("toplevel.must.be.public.or.global")));
            }
        }
    }
}
