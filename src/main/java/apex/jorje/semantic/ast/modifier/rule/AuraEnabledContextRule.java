/*
 * Checks which types may appear on members annotated AURA_ENABLED. Properties, fields and static
 * methods pass their context and the annotation to RuleUtil.validate with one type visitor.
 * Non-static methods must also be named with a leading get, unless they are constructors, and must
 * take no parameters. They get the accepting NOOP visitor in the first visitor slot. Type contexts
 * are not expected and throw.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.AuraComponentTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class AuraEnabledContextRule implements ContextRule {

    private AuraEnabledContextRule() {}

    public static final AuraEnabledContextRule INSTANCE = new AuraEnabledContextRule();

    /**
     * Accepts every type; it takes the place of the first visitor for non-static methods.
     */
    private static final TypeInfoVisitor<Boolean> NOOP = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return true;
        }
    };

    /**
     * Accepts standard, Aura component and SObject types, most scalars, and generics other than
     * Set whose arguments pass; any other type falls to _default and is rejected.
     */
    private static final TypeInfoVisitor<Boolean> VISITOR = new TypeInfoVisitor.Default<Boolean>() {

        @Override
        public Boolean visit(StandardTypeInfo type) {
            return true;
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // Example: a List of String passes when String passes, while a Set of String fails on
            // its basic type before its arguments are visited.
            return type.getBasicType() != BasicType.SET && type.acceptArguments(this);
        }

        @Override
        public Boolean visit(AuraComponentTypeInfo type) {
            return true;
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
            return true;
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            // APEX_OBJECT and CURRENCY scalars are rejected; every other basic type is accepted.
            switch(type.getBasicType()) {
                case APEX_OBJECT:
                case CURRENCY:
                    return false;
                default:
                    return true;
            }
        }

        @Override
        public Boolean visit(InternalTypeInfo type) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }
    };

    @Override
    public void validate(PropertyContext context) {
        RuleUtil.validate(context, AnnotationTypeInfos.AURA_ENABLED, VISITOR);
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        if(method.getModifiers().none(ModifierTypeInfos.STATIC)) {
            // The prefix check is case-sensitive, so getName passes and GetName does not; one
            // method can get both errors.
            if(!method.getIdentifier().value.startsWith("get") && !method.isConstructor()) {
                context.getErrors().add(new SemanticException(method.getLoc(), I18nSupport.getLabel("non.static.aura.method.must.begin.with.get")));
            }
            if(!method.getParameters().isEmpty()) {
                context.getErrors().add(new SemanticException(method.getLoc(), I18nSupport.getLabel("non.static.aura.method.cannot.have.params")));
            }
            // Only the second visitor slot applies the real check here.
            RuleUtil.validate(context, AnnotationTypeInfos.AURA_ENABLED, NOOP, VISITOR);
        } else {
            RuleUtil.validate(context, AnnotationTypeInfos.AURA_ENABLED, VISITOR, VISITOR);
        }
    }

    @Override
    public void validate(FieldContext context) {
        RuleUtil.validate(context, AnnotationTypeInfos.AURA_ENABLED, VISITOR);
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }
}
