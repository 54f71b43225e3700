/*
 * Validates remote-action methods by passing the remote-action annotation and one type visitor,
 * used in both visitor slots, to RuleUtil.validate. Properties and fields are ignored, and a type
 * context throws. The visitor accepts standard types, sObjects, most scalars, and map or
 * collection types whose arguments go back through the same visitor.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class RemoteActionContextRule implements ContextRule {
    public static final RemoteActionContextRule INSTANCE = new RemoteActionContextRule();

    /**
     * Has no fields, so one static instance is shared across all validations.
     */
    private static final TypeInfoVisitor<Boolean> PARAMETER_TYPE_VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(StandardTypeInfo type) {
            return true;
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            // Every scalar is accepted except those with the APEX_OBJECT, VOID and CURRENCY basic
            // types.
            switch (type.getBasicType()) {
                case APEX_OBJECT:
                case VOID:
                case CURRENCY:
                    return false;
                default:
                    return true;
            }
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // The container test runs first, so a generic that is neither a map nor a collection
            // is rejected without its arguments being visited.
            return CollectionTypeInfoUtil.isMapOrCollection(type) && type.acceptArguments(this);
        }

        @Override
        public Boolean visit(InternalTypeInfo type) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
            return true;
        }
    };

    /**
     * An alias, not a second visitor; changing one changes both.
     */
    private static final TypeInfoVisitor<Boolean> RETURN_TYPE_VISITOR = PARAMETER_TYPE_VISITOR;

    private RemoteActionContextRule() {
    }

    @Override
    public void validate(PropertyContext context) {
    }

    @Override
    public void validate(MethodContext context) {
        RuleUtil.validate(context, AnnotationTypeInfos.REMOTE_ACTION, PARAMETER_TYPE_VISITOR, RETURN_TYPE_VISITOR);
    }

    @Override
    public void validate(FieldContext context) {
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }
}
