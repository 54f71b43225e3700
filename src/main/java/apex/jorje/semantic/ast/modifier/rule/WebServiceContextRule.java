/*
 * ContextRule for the webservice modifier that checks whether the types of webservice properties,
 * methods and fields are accepted. A fresh TypeInfoVisitor<Boolean> from getVisitor goes to
 * RuleUtil.validate, which records an error for each rejected type. Verdicts for global standard
 * types are cached in a static map shared by all visitors, while each visitor tracks the types in
 * progress to stop recursion. Type contexts throw UnexpectedCodePathException.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

public class WebServiceContextRule implements ContextRule {
    public static final WebServiceContextRule INSTANCE = new WebServiceContextRule();

    /**
     * Maps a checked type to its verdict; being static, entries persist across validations, and
     * only types that took the field-by-field path are stored.
     */
    private static final Map<TypeInfo, Boolean> IS_WEB_SERVICE = Maps.newHashMap();

    private WebServiceContextRule() {
        // This is a singleton
    }

    /**
     * True only for a StandardTypeInfo in the Connect API namespace whose Apex name is not
     * BatchResult; every other kind of type falls to _default and yields false.
     */
    private boolean useConnectSerializationStrategy(final TypeInfo type) {

        return type.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            private Boolean visitUserTypeInfo() {
                return Namespace.CONNECT_API.equals(type.getNamespace())
                        && !type.getApexName().equals("BatchResult");
            }

            @Override
            public Boolean visit(StandardTypeInfo type) {
                return visitUserTypeInfo();
            }
        });
    }

    private TypeInfoVisitor<Boolean> getVisitor() {
        return new TypeInfoVisitor.Default<Boolean>() {

            // Types whose fields are being walked; getVisitor builds a new visitor on each call,
            // so this starts empty for each check.
            private final Set<TypeInfo> visited = Sets.newHashSet();

            private Boolean visitStandardType(TypeInfo type) {
                // Example: a global class A with a webservice field of type A adds A to the set,
                // reaches A again through that field and gets true here, so A is then cached as
                // valid.
                if (visited.contains(type)) {
                    // the type is already being checked; treat it as valid to stop recursion
                    return true;
                }

                if (IS_WEB_SERVICE.containsKey(type)) {
                    return IS_WEB_SERVICE.get(type);
                }

                // Only non-API global types outside Connect serialization are checked field by field
                if (!type.getByteCodeName().startsWith("com/salesforce/api/")
                        && type.getModifiers().has(ModifierTypeInfos.GLOBAL)
                        && !useConnectSerializationStrategy(type)) {
                    visited.add(type);

                    // Only fields with the webservice modifier are checked; the first rejected one
                    // caches false and ends the walk.
                    for (FieldInfo field : type.fields().all()) {
                        if (field.getModifiers().has(ModifierTypeInfos.WEB_SERVICE) &&
                                !field.getType().accept(this)) {
                            IS_WEB_SERVICE.put(type, false);
                            return false;
                        }
                    }

                    IS_WEB_SERVICE.put(type, true);
                    return true;
                }

                // Types that fail the test above are rejected without being cached.
                return false;
            }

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
                return visitStandardType(type);
            }

            @Override
            public Boolean visit(ScalarTypeInfo type) {
                // The listed basic types, SObject included, are accepted; any other basic type is
                // rejected.
                switch (type.getBasicType()) {
                case INTEGER:
                case LONG:
                case DOUBLE:
                case DECIMAL:
                case BOOLEAN:
                case STRING:
                case ID:
                case BLOB:
                case VOID:
                case TIME:
                case DATE:
                case DATE_TIME:
                case SOBJECT:
                    return true;
                default:
                    return false;
                }
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // A list is accepted exactly when its element type is, so a list of maps fails
                // through the map branch below.
                if (CollectionTypeInfoUtil.isList(type)) {
                    return CollectionTypeInfoUtil.getElementType(type).accept(this);
                }
                else if (CollectionTypeInfoUtil.isMap(type)) {
                    // maps are not supported
                    return false;
                }
                else if (type.isResolved() && visitStandardType(type)) {
                    return true;
                }

                // Reached by unresolved generics and by resolved ones that fail the standard-type
                // check.
                return false;
            }

            @Override
            public Boolean visit(InternalTypeInfo type) {
                // Internal types are not expected here; reaching one throws instead of giving a
                // verdict.
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public void validate(PropertyContext context) {
        RuleUtil.validate(context, ModifierTypeInfos.WEB_SERVICE, getVisitor());
    }

    @Override
    public void validate(MethodContext context) {
        // Separate visitors for parameters and return type, so each starts with an empty
        // in-progress set.
        RuleUtil.validate(context, ModifierTypeInfos.WEB_SERVICE, getVisitor(), getVisitor());
    }

    @Override
    public void validate(FieldContext context) {
        FieldInfo field = context.getFieldInfo();
        TypeInfo type = field.getType();

        // The type check runs first and the deprecation check below is independent, so one field
        // can receive both errors.
        RuleUtil.validate(context, ModifierTypeInfos.WEB_SERVICE, getVisitor());

        // a field whose type is deprecated is reported
        if (type.getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
            context.getErrors().add(new SemanticException(
                    field.getLoc(),
                    I18nSupport.getLabel("webservice.deprecate.if.type.deprecated", type)));
        }
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }
}
