/*
 * Enumerates the DML operations; each one except LEAD_CONVERT pairs a function name with a result
 * type, a list of that result type and a camel-case display name.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.CaseFormat;

import java.util.EnumSet;

public enum DmlOperation {
    DELETE("deleteFromDML", InternalTypeInfos.DATABASE_DELETE_RESULT),
    INSERT("insertFromDML", InternalTypeInfos.DATABASE_SAVE_RESULT),
    MERGE("mergeFromDML", InternalTypeInfos.DATABASE_MERGE_RESULT),
    UNDELETE("undeleteFromDML", InternalTypeInfos.DATABASE_UNDELETE_RESULT),
    UPDATE("updateFromDML", InternalTypeInfos.DATABASE_SAVE_RESULT),
    UPSERT("upsertFromDML", InternalTypeInfos.DATABASE_UPSERT_RESULT),
    /**
     * Uses the no-argument constructor, so all four fields stay null.
     */
    LEAD_CONVERT;

    public static final EnumSet<DmlOperation> ALL = EnumSet.allOf(DmlOperation.class);
    public static final EnumSet<DmlOperation> NONE = EnumSet.noneOf(DmlOperation.class);
    private final String name;
    public final String function;
    public final TypeInfo type;
    public final TypeInfo listType;

    DmlOperation() {
        this.name = null;
        this.function = null;
        this.type = null;
        this.listType = null;
    }

    DmlOperation(String function, TypeInfo type) {
        // Guava turns the constant name from UPPER_UNDERSCORE into UPPER_CAMEL, so UNDELETE
        // becomes Undelete.
        this.name = CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, this.name());
        this.function = function;
        this.type = type;
        this.listType = GenericTypeInfoFactory.createList(type);
    }

    /**
     * False only for LEAD_CONVERT, the single constant built without a name.
     */
    public boolean isLanguageIntegrated() {
        return name != null;
    }

    public String getApexName() {
        return name;
    }

    /**
     * Joins the camel-case name and the given type's Apex name, e.g. "Insert: " followed by that
     * name.
     */
    public String getName(TypeInfo type) {
        return name + ": " + type.getApexName();
    }
}
