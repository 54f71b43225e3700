/*
 * Checks where the invocable annotations may appear and which types they may use. For a method it
 * runs a series of structural checks against the MethodInfo and stops at the first failure. If all
 * of them pass, it hands the invocable-method annotation and two freshly built method-type
 * visitors to RuleUtil.validate. For a field it hands the invocable-variable annotation and one
 * field-type visitor to the same helper. Properties are ignored, and a type context throws.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class InvocableContextRule implements ContextRule {
    public static final InvocableContextRule INSTANCE = new InvocableContextRule();

    private InvocableContextRule() {}

    /**
     * Visitor for method types. It accepts sObjects, scalars that pass isScalarOrVoid, public or
     * global user types exposing an invocable-variable field, and lists whose arguments pass this
     * same visitor. Every other kind falls to _default and is rejected.
     */
    private TypeInfoVisitor<Boolean> getMethodTypeVisitor() {
        return new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            // A user type qualifies only when it is public or global and at least one field
            // carries the invocable-variable annotation. The scan returns on the first match, so a
            // type with no fields, or none annotated, gives false.
            private Boolean visitUserType(TypeInfo type) {
                if (type.getModifiers().none(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC)) {
                    return false;
                }

                for (final FieldInfo field : type.fields().all()) {
                    if (field.getModifiers().has(AnnotationTypeInfos.INVOCABLE_VARIABLE)) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                return true;
            }

            @Override
            public Boolean visit(StandardTypeInfo type) {
                return visitUserType(type);
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // Only List passes: Map, Set and other generics fail before any argument is
                // visited. The type arguments go back through this same visitor.
                return CollectionTypeInfoUtil.isList(type) && type.acceptArguments(this);
            }

            @Override
            public Boolean visit(ScalarTypeInfo type) {
                return type.getBasicType().isScalarOrVoid();
            }

            @Override
            public Boolean visit(InternalTypeInfo type) {
                // Internal types are not expected here; meeting one ends validation with an
                // exception instead of a recorded error.
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Visitor for invocable-variable fields, stricter than the method visitor. Standard types are
     * always rejected, so only sObjects, scalars passing isScalarOrVoid and lists of those are
     * accepted.
     */
    private TypeInfoVisitor<Boolean> getFieldTypeVisitor() {
        return new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                return true;
            }

            @Override
            public Boolean visit(StandardTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // Unlike the method visitor, this visits the element type directly. A list of
                // sObjects is accepted, while a list whose element is a StandardTypeInfo is
                // rejected.
                return (CollectionTypeInfoUtil.isList(type))
                    && (CollectionTypeInfoUtil.getElementType(type).accept(this));
            }

            @Override
            public Boolean visit(ScalarTypeInfo type) {
                return type.getBasicType().isScalarOrVoid();
            }

            @Override
            public Boolean visit(InternalTypeInfo type) {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public void validate(PropertyContext context) {
    // do nothing
    }

    /**
     * Each structural check adds one error and returns, so a method breaking several rules reports
     * only the first.
     */
    @Override
    public void validate(MethodContext context) {
        final MethodInfo method = context.getMethodInfo();
        // invocable methods may only be defined in classes
        if (context.getDefiningType().getUnitType() != UnitType.CLASS) {
            context.getErrors().add(
                new SemanticException(
                    method.getLoc(),
                    I18nSupport.getLabel("invocable.method.class.only")
                )
            );
            return;
        }
        // check that there is exactly one annotation
        if (method.getModifiers().getAnnotations().size() != 1) {
            context.getErrors().add(
                new SemanticException(
                    method.getLoc(),
                    I18nSupport.getLabel("invocable.method.only")
                )
            );
            return;
        }

        // check if there is only one param and its list type
        if (!method.getParameters().isEmpty()) {
            if (method.getParameters().size() > 1) {
                context.getErrors().add(
                    new SemanticException(
                        method.getLoc(),
                        I18nSupport.getLabel("invocable.method.single.param")
                    )
                );
                return;
            }
            // Only the basic type is compared, so any List parameter passes this step whatever its
            // element type.
            if (method.getParameters().get(0).getType().getBasicType() != BasicType.LIST) {
                context.getErrors().add(
                    new SemanticException(
                        method.getLoc(),
                        I18nSupport.getLabel("invocable.method.accepts.list.types",
                            new Object[]{method.getParameters().get(0).getType()})
                    )
                );
                return;
            }
        }

        // check for other invocable methods in the defining type
        for (final MethodInfo methodInfo : method.getDefiningType().methods().all()) {
            if (methodInfo.getModifiers().has(AnnotationTypeInfos.INVOCABLE_METHOD)
                && !methodInfo.getSignature().equalsSignature(method.getSignature())) {
                context.getErrors().add(
                    new SemanticException(
                        methodInfo.getLoc(),
                        I18nSupport.getLabel("invalid.multiple.methods.with.modifier",
                            new Object[]{AnnotationTypeInfos.INVOCABLE_METHOD})
                    )
                );
                return;
            }
        }
        // getMethodTypeVisitor is called twice, giving two separate but identical visitors.
        RuleUtil.validate(context, AnnotationTypeInfos.INVOCABLE_METHOD, getMethodTypeVisitor(), getMethodTypeVisitor());
    }

    @Override
    public void validate(FieldContext context) {
        RuleUtil.validate(context, AnnotationTypeInfos.INVOCABLE_VARIABLE, getFieldTypeVisitor());
    }

    @Override
    public void validate(TypeContext context) {
        // This rule must never be applied to a type; reaching here throws instead of recording an
        // error.
        throw new UnexpectedCodePathException();
    }
}
