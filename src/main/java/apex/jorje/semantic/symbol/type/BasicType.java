/*
 * Coarse classification of the types the semantic layer handles, used for quick category checks in
 * place of inspecting full type infos. Some constants carry an XML schema type through a private
 * builder. Each constant carries a minimum version that defaults to Version.MIN unless set, as it
 * is for TIME. The predicate methods group constants into overlapping families such as numbers,
 * collections, scalars and reference types.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.services.Version;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;

public enum BasicType {
    INTEGER(builder().setXmlType(Constants.XSD_INT)),
    LONG(builder().setXmlType(Constants.XSD_LONG)),
    DOUBLE(builder().setXmlType(Constants.XSD_DOUBLE)),
    DECIMAL(builder().setXmlType(Constants.XSD_DECIMAL)),
    BOOLEAN(builder().setXmlType(Constants.XSD_BOOLEAN)),
    STRING(builder().setXmlType(Constants.XSD_STRING)),

    VOID,

    APEX_OBJECT,

    EXCEPTION,

    LIST,
    SET,
    MAP,

    TIME(builder().setXmlType(Constants.XSD_TIME).setMinVersion(Version.V154)),
    DATE(builder().setXmlType(Constants.XSD_DATE)),
    DATE_TIME(builder().setXmlType(Constants.XSD_DATETIME)),
    OBJECT,

    /**
     * ID and SOBJECT use QNames with an empty namespace URI rather than an XSD constant.
     */
    ID(builder().setXmlType(new QName("", "ID"))),
    BLOB(builder().setXmlType(Constants.XSD_BASE64)),

    // Represents all null expressions
    NULL,
    ANNOTATION,
    SOBJECT(builder().setXmlType(new QName("", "sObject"))),

    JAVA,

    CURRENCY,

    AURA_COMPONENT,
    VF_COMPONENT,

    FLOW_INTERVIEW,

    MODIFIER;

    /**
     * Null for constants built without setXmlType, such as VOID, LIST or NULL.
     */
    private final QName xmlType;
    private final Version minVersion;

    /**
     * Constants without arguments get a fresh builder, so they have no XML type and the minimum
     * version.
     */
    BasicType() {
        this(builder());
    }

    BasicType(Builder builder) {
        this.minVersion = builder.minVersion;
        this.xmlType = builder.xmlType;
    }

    private static Builder builder() {
        return new Builder();
    }

    public QName getXmlType() {
        return xmlType;
    }

    public boolean isIntegerOrLong() {
        return this == INTEGER || this == LONG;
    }

    public boolean isNumber() {
        return this == INTEGER || this == LONG ||
               this == DOUBLE || this == DECIMAL;
    }

    public boolean isCollection() {
        return this == SET || this == LIST || this == MAP;
    }

    /**
     * Scalars here include ID, VOID and the three date and time types, but not BLOB, OBJECT or
     * NULL; any constant not listed falls through to false.
     */
    public boolean isScalarOrVoid() {
        switch (this) {
            case INTEGER:
            case LONG:
            case DOUBLE:
            case DECIMAL:
            case BOOLEAN:
            case STRING:
            case ID:
            case VOID:
            case TIME:
            case DATE:
            case DATE_TIME:
                return true;
        }
        return false;
    }

    /**
     * AURA_COMPONENT, VF_COMPONENT and FLOW_INTERVIEW count as Apex objects alongside APEX_OBJECT.
     */
    public boolean isApexObject() {
        return this == APEX_OBJECT
            || this == AURA_COMPONENT
            || this == VF_COMPONENT
            || this == FLOW_INTERVIEW;
    }

    /**
     * True for types that can be ordered: the four number types, the three date and time types,
     * STRING and ID; BOOLEAN is not included.
     */
    public boolean allowsInequality() {
        return isNumber() || isDateOrTime() ||
               this == STRING || this == ID;
    }

    public boolean isDateOrTime() {
        return this == DATE || this == DATE_TIME || this == TIME;
    }

    /**
     * AURA_COMPONENT is listed here but VF_COMPONENT and FLOW_INTERVIEW are not, so for those two
     * isApexObject returns true while isReference returns false.
     */
    public boolean isReference() {
        return this == SOBJECT ||
               this == JAVA ||
               this == LIST ||
               this == SET ||
               this == MAP ||
               this == APEX_OBJECT ||
               this == AURA_COMPONENT ||
               this == EXCEPTION ||
               this == OBJECT;
    }

    /**
     * Version.MIN for every constant except TIME, which requires V154.
     */
    public Version getMinVersion() {
        return minVersion;
    }

    /**
     * Mutable holder used only while the constants are constructed; it starts with a null XML type
     * and Version.MIN.
     */
    private static class Builder {
        private QName xmlType = null;
        private Version minVersion = Version.MIN;

        public Builder() {
        }

        public Builder setXmlType(QName xmlType) {
            this.xmlType = xmlType;
            return this;
        }

        public Builder setMinVersion(Version minVersion) {
            this.minVersion = minVersion;
            return this;
        }
    }
}
