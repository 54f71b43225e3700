/*
 * Records a dependency on a type at a source location. The dependency can be refined by a field, a
 * DML operation and a reference type, all set after construction. Type and location are final,
 * while the other three start null and change only through their setters. Equality compares the
 * types through TypeInfoEquivalence and every other field with Objects.equal, so two records
 * differ if any refinement differs.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class ExternalDependency {
    private final TypeInfo type;
    private final Loc loc;

    /**
     * These three optional fields take part in equals, hashCode and toString, so setting one
     * changes how an instance compares.
     */
    private FieldInfo fieldInfo;
    private DmlOperation dmlOperation;
    private ReferenceType referenceType;

    public ExternalDependency(TypeInfo type, Loc loc) {
        this.type = type;
        this.loc = loc;

        this.fieldInfo = null;
        this.referenceType = null;
        this.dmlOperation = null;
    }

    public TypeInfo getTypeInfo() {
        return type;
    }

    public Loc getLoc() {
        return loc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means an instance of a subclass is never equal to a plain
        // ExternalDependency, even when every field matches.
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        ExternalDependency that = (ExternalDependency) o;
        return TypeInfoEquivalence.isEquivalent(type, that.type)
                && Objects.equal(loc, that.loc)
                && Objects.equal(fieldInfo, that.fieldInfo)
                && Objects.equal(dmlOperation, that.dmlOperation)
                && Objects.equal(referenceType, that.referenceType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type, loc, fieldInfo, dmlOperation, referenceType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("loc", loc)
                .add("fieldInfo", fieldInfo)
                .add("dmlOperation", dmlOperation)
                .add("referenceType", referenceType)
                .toString();
    }

    public FieldInfo getFieldInfo() {
        return fieldInfo;
    }

    /**
     * The setters change fields that equals and hashCode read. An instance already stored in a
     * hash set or used as a map key must not be modified, or lookups will miss it.
     */
    public void setFieldInfo(FieldInfo fieldInfo) {
        this.fieldInfo = fieldInfo;
    }

    public DmlOperation getDmlOperation() {
        return dmlOperation;
    }

    public void setDmlOperation(DmlOperation dmlOperation) {
        this.dmlOperation = dmlOperation;
    }

    /**
     * The reference type has no getter; this test is its only read. It is true only for STORE, so
     * the null left by the constructor, or any other reference type, gives false.
     */
    public boolean isVariableStore() {
        return referenceType == ReferenceType.STORE;
    }

    public void setReferenceType(ReferenceType referenceType) {
        this.referenceType = referenceType;
    }
}
