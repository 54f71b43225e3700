/*
 * Type descriptor for SObject types, both standard and custom. The Builder gives every instance
 * the same parent table with SObject as its supertype, the shared SObject method table, a global
 * final class shape and an entity byte code name, leaving metadata and naming to the caller. Each
 * instance also owns a MethodsForEmit that lazily builds and caches descriptors of virtual
 * accessor methods on the instance's byte code type. A single memoized MethodsForEmit serves
 * generic SObject.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Collections;

/**
 * TypeInfo implementation for SObject instances, including custom SObject definitions.
 */
public class SObjectTypeInfo extends AbstractTypeInfo {
    public static final String BYTE_CODE_PREFIX = "com/salesforce/api/entity/";
    /**
     * One parent table shared by all instances: supertype SObject and no interfaces.
     */
    private static final ParentTable SHARED_PARENT_TABLE = ParentTableFactory.create(
          TypeInfos.SOBJECT, Collections.<TypeInfo>emptySet());
    /**
     * Memoized, so the generic SObject accessors are built on the first getGenericMethodsForEmit
     * call rather than at class initialization, and the same object is returned on every later
     * call.
     */
    private static final Supplier<MethodsForEmit> GENERIC_METHODS_FOR_EMIT =
          Suppliers.memoize(new Supplier<MethodsForEmit>() {
              public MethodsForEmit get() {
                  return new MethodsForEmit(TypeInfos.SOBJECT);
              }
          });

    private final MethodsForEmit methodsForEmit;
    private final SObjectMetadata metadata;

    public static MethodsForEmit getGenericMethodsForEmit() {
        return GENERIC_METHODS_FOR_EMIT.get();
    }

    private SObjectTypeInfo(Builder builder) {
        super(builder);
        // Passing this here only stores the reference; MethodsForEmit reads the type later, when
        // one of its methods sets the defining type.
        this.methodsForEmit = new MethodsForEmit(this);
        this.metadata = builder.metadata;
    }

    public static Builder builder() {
        return new Builder();
    }

    public MethodsForEmit getMethodsForEmit() {
        return methodsForEmit;
    }

    public SObjectMetadata getMetadata() {
        return metadata;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, SObjectTypeInfo> {
        private SObjectMetadata metadata;

        private Builder() {}

        public Builder setMetadata(SObjectMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        /**
         * Joins the namespace and name with a double underscore when a namespace is set: a
         * namespace printing as ns and the name Account__c give ns__Account__c. A null or empty
         * namespace leaves the name alone.
         */
        private String makeName(Namespace namespace, String name) {
            return Namespace.isEmptyOrNull(namespace) ? name : namespace.toString() + "__" + name;
        }

        public SObjectTypeInfo build() {
            // These settings overwrite any parents, methods, unit type, modifiers, byte code name
            // or basic type the caller set earlier on this Builder.
            setParents(SHARED_PARENT_TABLE);
            setMethods(SObjectMethods.get());

            setUnitType(UnitType.CLASS);
            setModifiers(ModifiersConstants.GLOBAL_FINAL);
            // With the example above, this yields com/salesforce/api/entity/ns__Account__c.
            setByteCodeName(BYTE_CODE_PREFIX + makeName(getNamespace(), getApexName()));
            setBasicType(BasicType.SOBJECT);

            return new SObjectTypeInfo(this);
        }
    }

    /**
     * Caches the AsmMethod descriptors that emitted code uses to read and write values and
     * aggregates on one type; each descriptor is built on its first request, and the same object
     * is returned afterwards.
     */
    public static class MethodsForEmit {

        private final TypeInfo type;

        private AsmMethod getRegularValue;
        private AsmMethod getValue;
        private AsmMethod getAggregate;
        private AsmMethod getAggregateForSelect;
        private AsmMethod setValue;

        private MethodsForEmit(TypeInfo type) {
            this.type = type;
        }

        public AsmMethod getRegularValueMethod() {
            AsmMethod method;
            // Null means not yet built; the chained assignment caches the new descriptor and
            // returns it in one step.
            if (getRegularValue == null) {
                 method = getRegularValue = AsmMethod.builder()
                        .invokeVirtual()
                        .setDefiningTypeAsByteCodeName(type)
                        .setFunction("getRegularValue")
                        .setSignature(TypeInfos.OBJECT, TypeInfos.STRING)
                        .build();
            } else {
                method = getRegularValue;
            }

            return method;
        }

        public AsmMethod getValueMethod() {
            AsmMethod method;
            if (getValue == null) {
                method = getValue = AsmMethod.builder()
                        .invokeVirtual()
                        .setDefiningTypeAsByteCodeName(type)
                        .setFunction("getValue")
                        .setSignature(TypeInfos.OBJECT, TypeInfos.STRING)
                        .build();
            } else {
                method = getValue;
            }

            return method;
        }

        public AsmMethod getAggregateMethod() {
            AsmMethod method;
            if (getAggregate == null) {
                method = getAggregate = AsmMethod.builder()
                        .invokeVirtual()
                        .setDefiningTypeAsByteCodeName(type)
                        .setFunction("getAggregate")
                        .setSignature(TypeInfos.OBJECT, TypeInfos.STRING, TypeInfos.STRING)
                        .build();
            } else {
                method = getAggregate;
            }

            return method;
        }

        /**
         * Same lazy pattern, but its signature begins with the database query locator type instead
         * of Object.
         */
        public AsmMethod getAggregateForSelectMethod() {
            AsmMethod method;
            if (getAggregateForSelect == null) {
                method = getAggregateForSelect = AsmMethod.builder()
                        .invokeVirtual()
                        .setDefiningTypeAsByteCodeName(type)
                        .setFunction("getAggregateForSelect")
                        .setSignature(InternalTypeInfos.DATABASE_QUERY_LOCATOR, TypeInfos.STRING, TypeInfos.STRING)
                        .build();
            } else {
                method = getAggregateForSelect;
            }

            return method;
        }

        /**
         * Same lazy pattern; its signature lists VOID, Object and String, while the getters lead
         * with Object.
         */
        public AsmMethod setValueMethod() {
            AsmMethod method;
            if (setValue == null) {
                method = setValue = AsmMethod.builder()
                        .invokeVirtual()
                        .setDefiningTypeAsByteCodeName(type)
                        .setFunction("setValue")
                        .setSignature(TypeInfos.VOID, TypeInfos.OBJECT, TypeInfos.STRING)
                        .build();
            } else {
                method = setValue;
            }

            return method;
        }
    }
}
