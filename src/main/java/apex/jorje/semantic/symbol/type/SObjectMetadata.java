/*
 * Holds per-SObject facts: which DML operations apply, which field names act as lookups, the
 * custom setting kind and the customizable setup entity flag. Values are copied once from a
 * Builder into final fields, and any setter the caller skips leaves the Builder default in place.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.bcl.DmlOperation;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.EnumSet;

public class SObjectMetadata {
    public enum CustomSettingType {
        LIST, HIERARCHY, NONE
    }

    private final EnumSet<DmlOperation> supportedDml;
    private final Predicate<String> isLookupField;
    private final CustomSettingType customSettingType;
    private final boolean isCustomizableSetupEntity;

    private SObjectMetadata(Builder builder) {
        supportedDml = builder.supportedDml;
        isLookupField = builder.isLookupField;
        customSettingType = builder.customSettingType;
        isCustomizableSetupEntity = builder.isCustomizableSetupEntity;
    }

    public static Builder builder() {
        return new Builder();
    }

    public EnumSet<DmlOperation> getSupportedDml() {
        return supportedDml;
    }

    public Predicate<String> getIsLookupField() {
        return isLookupField;
    }

    public boolean isCustomizableSetupEntity() {
        return isCustomizableSetupEntity;
    }

    /**
     * True for LIST and HIERARCHY; an object built without setCustomSettingType reports NONE and
     * so returns false.
     */
    public boolean isCustomSetting() {
        return customSettingType != CustomSettingType.NONE;
    }

    public CustomSettingType getCustomSettingType() {
        return customSettingType;
    }

    public static class Builder {
        /**
         * Defaults are every DML operation allowed, no field counted as a lookup, not a custom
         * setting, and not a customizable setup entity.
         */
        private EnumSet<DmlOperation> supportedDml = DmlOperation.ALL;
        private Predicate<String> isLookupField = Predicates.alwaysFalse();
        private CustomSettingType customSettingType = CustomSettingType.NONE;
        private boolean isCustomizableSetupEntity;

        /**
         * Private, so instances come only from SObjectMetadata.builder().
         */
        private Builder() {}

        /**
         * (optional)
         *
         * @param supportedDml what kind of DML operations are supported for this object;
         */
        public Builder setSupportedDml(EnumSet<DmlOperation> supportedDml) {
            // The given set is stored as is, so the built metadata and getSupportedDml hand back
            // that same instance.
            this.supportedDml = supportedDml;
            return this;
        }

        /**
         * (optional)
         *
         * @param isLookupField determines if the given String represents a field name that acts as a lookup field for
         *                      this sObject
         */
        public Builder setLookupFieldPredicate(Predicate<String> isLookupField) {
            this.isLookupField = isLookupField;
            return this;
        }

        public Builder setCustomSettingType(CustomSettingType customSettingType) {
            this.customSettingType = customSettingType;
            return this;
        }

        public Builder setCustomizableSetupEntity(boolean customizableSetupEntity) {
            this.isCustomizableSetupEntity = customizableSetupEntity;
            return this;
        }

        /**
         * Each call creates a new SObjectMetadata from the Builder's current values, so one
         * Builder can yield several objects.
         */
        public SObjectMetadata build() {
            return new SObjectMetadata(this);
        }
    }
}
