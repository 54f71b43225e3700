/*
 * Limits FUTURE-annotated methods to parameters of a fixed set of types, or maps and collections
 * of them, and to a void return type. The method context goes to RuleUtil.validate with the
 * parameter visitor first and the return visitor second. Property, field and type contexts throw
 * UnexpectedCodePathException.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.common.iterable.ListUtil;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

public class FutureContextRule implements ContextRule {

    private FutureContextRule() {}

    public static final FutureContextRule INSTANCE = new FutureContextRule();

    /**
     * Types a parameter or a collection element may have; membership is tested with TypeInfo
     * equality.
     */
    private static final Set<TypeInfo> SUPPORTED_TYPES =
            ImmutableSet.<TypeInfo>of(
                    TypeInfos.INTEGER,
                    TypeInfos.LONG,
                    TypeInfos.DOUBLE,
                    TypeInfos.DECIMAL,
                    TypeInfos.TIME,
                    TypeInfos.DATE,
                    TypeInfos.DATE_TIME,
                    TypeInfos.BOOLEAN,
                    TypeInfos.STRING,
                    TypeInfos.ID,
                    TypeInfos.BLOB);

    private static final TypeInfoVisitor<Boolean> PARAMETER_TYPE_VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        // Anything that is neither scalar nor generic is rejected.
        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            return SUPPORTED_TYPES.contains(type);
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // Type arguments are matched against SUPPORTED_TYPES directly, not visited. So a List
            // of Integer can pass, but a List of List of Integer fails because the inner List is
            // not in the set. For a map, the key is checked as well as the value.
            return CollectionTypeInfoUtil.isMapOrCollection(type) && ListUtil.ensureNone(type.getTypeArguments(),
                    new Predicate<TypeInfo>() {
                        @Override
                        public boolean apply(TypeInfo type) {
                            return !SUPPORTED_TYPES.contains(type);
                        }
                    });
        }
    };

    private static final TypeInfoVisitor<Boolean> RETURN_TYPE_VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            // Only VOID is accepted on the default path.
            return type.equals(TypeInfos.VOID);
        }
    };

    @Override
    public void validate(PropertyContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(MethodContext context) {
        RuleUtil.validate(context, AnnotationTypeInfos.FUTURE, PARAMETER_TYPE_VISITOR, RETURN_TYPE_VISITOR);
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
