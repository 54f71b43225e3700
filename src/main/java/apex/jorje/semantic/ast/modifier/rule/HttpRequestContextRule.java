/*
 * Validates methods that carry one of the five HTTP annotations given at construction. A method is
 * checked for parameters on GET or DELETE, then for other methods in the same type with the same
 * annotation, then through RuleUtil.validate with a fresh ContextRuleVisitor in each visitor slot.
 * The visitor accepts scalars, SObjects, lists, maps keyed by String, and System-namespace types
 * whose instance fields are all acceptable. Answers for System types are cached in a static map
 * that every instance shares. Property, field and type contexts throw UnexpectedCodePathException.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

public class HttpRequestContextRule implements ContextRule {

    private final ModifierOrAnnotationTypeInfo modifier;

    public HttpRequestContextRule(ModifierOrAnnotationTypeInfo modifier) {
        // The assert runs only when assertions are enabled; otherwise any modifier is stored.
        assert modifier == AnnotationTypeInfos.HTTP_DELETE || modifier == AnnotationTypeInfos.HTTP_GET ||
                modifier == AnnotationTypeInfos.HTTP_PATCH || modifier == AnnotationTypeInfos.HTTP_POST ||
                modifier == AnnotationTypeInfos.HTTP_PUT;
        this.modifier = modifier;
    }

    /**
     * Caches the outcome of visitStandard per System type across all visitors and rule instances;
     * entries are only ever added.
     */
    private static final Map<TypeInfo, Boolean> IS_HTTP_SEEN = Maps.newHashMap();

    /**
     * A new visitor per call gives each check its own visited set for handling cycles.
     */
    private TypeInfoVisitor<Boolean> getVisitor() {
        return new ContextRuleVisitor();
    };

    @Override
    public void validate(PropertyContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        // The parameter rule applies to GET or DELETE methods whose defining type's version is
        // V174 or later; the error names this rule's modifier.
        if(method.getModifiers()
            .some(AnnotationTypeInfos.HTTP_GET, AnnotationTypeInfos.HTTP_DELETE) &&
            !method.getParameters().isEmpty()
            && Version.V174.isLessThanOrEqual(VersionUtil.get(method.getDefiningType())))
        {
            context.getErrors().add(new SemanticException(method.getLoc(), I18nSupport
                .getLabel("invalid.method.with.parameters", modifier)
            ));
        }

        // Every method of the defining type that has the same annotation but a different signature
        // is reported at its own location. The current method is skipped because its signature
        // matches, so when two methods share the annotation, each one's check reports the other.
        for(MethodInfo methodInfo: method.getDefiningType().methods().all()) {
            if (methodInfo.getModifiers().has(modifier) &&
                !methodInfo.getSignature().equalsSignature(method.getSignature())) {
                context.getErrors().add(new SemanticException(methodInfo.getLoc(), I18nSupport
                    .getLabel("invalid.multiple.methods.with.modifier", modifier)
                ));
            }
        }

        RuleUtil.validate(context, modifier, getVisitor(), getVisitor());
    }

    @Override
    public void validate(FieldContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }

    private static class ContextRuleVisitor extends TypeInfoVisitor.Default<Boolean> {

        private final Set<TypeInfo> visited = Sets.newHashSet();

        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(StandardTypeInfo type) {
            return visitStandard(type);
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            return type.getBasicType().isScalarOrVoid();
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // Lists are judged by their element type, and maps need a String key and an acceptable
            // value; a map keyed by Id fails whatever its value type.
            if (CollectionTypeInfoUtil.isList(type)) {
                return CollectionTypeInfoUtil.getElementType(type).accept(this);
            }
            if (CollectionTypeInfoUtil.isMap(type)) {
                return CollectionTypeInfoUtil.getKeyType(type).getBasicType() == BasicType.STRING &&
                        CollectionTypeInfoUtil.getValueType(type).accept(this);
            }
            // Sets are rejected; any other generic type must be a supported System type
            // whose type arguments are all supported
            if (CollectionTypeInfoUtil.isSet(type) || !visitStandard(type)) {
                return false;
            }
            // True only when no type argument is rejected by this same visitor.
            if(!Iterables.tryFind(type.getTypeArguments(), new Predicate<TypeInfo>() {
                @Override
                public boolean apply(TypeInfo type) {
                    return !type.accept(ContextRuleVisitor.this);
                }
            }).isPresent())
                return true;
            return false;
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
            return true;
        }

        private Boolean visitStandard(TypeInfo type) {
            // A type already on the current path returns true before the cache is consulted, which
            // stops recursion through fields that refer back to their own type.
            if (type.getNamespace().equals(Namespace.SYSTEM)) {
                if (visited.contains(type)) {
                    // Handle cycles by returning true.
                    return true;
                } else if (IS_HTTP_SEEN.containsKey(type)) {
                    return IS_HTTP_SEEN.get(type);
                } else {
                    visited.add(type);
                    for (FieldInfo field : type.fields().all()) {
                        // Ignore static and transient fields
                        if (field.getModifiers().none(ModifierTypeInfos.STATIC, ModifierTypeInfos.TRANSIENT)) {
                            if (!field.getType().accept(this)) {
                                IS_HTTP_SEEN.put(type, false);
                                return false;
                            }
                        }
                    }
                    // Every checked field passed, so true is cached for later visitors.
                    IS_HTTP_SEEN.put(type, true);
                    return true;
                }
            } else {
                return false;
            }
        }
    }
}
