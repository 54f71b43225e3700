/*
 * Resolves trigger context variables such as new, oldMap and isInsert by name for a trigger's
 * top-level type. Each top-level type gets a table of twelve entries the first time it is looked
 * up, and that table is then cached in an instance map. A plain SObject target shares one static
 * table built at class load, while a concrete SObject gets its own table typed by that SObject.
 * Each entry records both the typed declared type and the generic accessor return type.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.collect.Maps;

import java.util.Map;

public class TriggerVariableMap {
    /**
     * Prepopulate this table with all generic symbols, such as `oldMap` in trigger context.
     */
    static final Map<String, TriggerVariable> GENERIC_TABLE;

    static {
        // sobject trigger variables are generic, and can be created upfront
        GENERIC_TABLE = create(TypeInfos.SOBJECT);
    }

    /**
     * Keyed by top-level defining type; a key's table is fixed by the targetType passed on its
     * first lookup.
     */
    private final Map<TypeInfo, Map<String, TriggerVariable>> map;

    public TriggerVariableMap() {
        this.map = Maps.newHashMap();
    }

    /**
     * Builds all twelve entries for one target type. Declared types are specialised to the target,
     * but accessor return types stay generic. The size entry maps to the getSize accessor.
     */
    private static Map<String, TriggerVariable> create(TypeInfo targetType) {
        assert targetType != null;

        // SObject is special, because it represents the generic `SObject`, which is encoded specially.
        final TypeInfo sobjectListType = TypeInfoEquivalence.isEquivalent(targetType, TypeInfos.SOBJECT) ?
                ReifiedTypeInfos.SOBJECT_LIST
                : GenericTypeInfoFactory.createList(targetType);
        // For Account this is Map<Id, Account>, and newMap uses it too. The accessor still returns
        // the String to SObject map.
        final TypeInfo oldMapType = TypeInfoEquivalence.isEquivalent(targetType, TypeInfos.SOBJECT) ?
                ReifiedTypeInfos.ID_TO_SOBJECT_MAP
                : GenericTypeInfoFactory.createMap(TypeInfos.ID, targetType);

        return CaseInsensitiveMap.<TriggerVariable>builder()
                .put("isExecuting", new TriggerVariable("isExecuting", TypeInfos.BOOLEAN))
                .put("isInsert", new TriggerVariable("isInsert", TypeInfos.BOOLEAN))
                .put("isUpdate", new TriggerVariable("isUpdate", TypeInfos.BOOLEAN))
                .put("isDelete", new TriggerVariable("isDelete", TypeInfos.BOOLEAN))
                .put("isUndelete", new TriggerVariable("isUndelete", TypeInfos.BOOLEAN))
                .put("isAfter", new TriggerVariable("isAfter", TypeInfos.BOOLEAN))
                .put("isBefore", new TriggerVariable("isBefore", TypeInfos.BOOLEAN))
                .put("size", new TriggerVariable("getSize", TypeInfos.INTEGER))
                .put("old", new TriggerVariable("getOld", sobjectListType, ReifiedTypeInfos.SOBJECT_LIST))
                .put("oldMap", new TriggerVariable("getOldMap", oldMapType, ReifiedTypeInfos.STRING_TO_SOBJECT_MAP))
                .put("new", new TriggerVariable("getNew", sobjectListType, ReifiedTypeInfos.SOBJECT_LIST))
                .put("newMap", new TriggerVariable("getNewMap", oldMapType, ReifiedTypeInfos.STRING_TO_SOBJECT_MAP))
                .build();
    }

    /**
     * Returns null for a type that has not yet been looked up through the three-argument get.
     */
    Map<String, TriggerVariable> get(TypeInfo definingType) {
        return map.get(definingType);
    }

    /**
     * Returns null when name matches no entry. targetType must be an SObject type, as the
     * assertion checks.
     */
    public TriggerVariable get(TypeInfo definingType, TypeInfo targetType, String name) {
        assert targetType.getBasicType() == BasicType.SOBJECT : "target type not an sobject";

        TypeInfo topType = TypeInfoUtil.getTopLevel(definingType);

        Map<String, TriggerVariable> atypicalMap = map.get(topType);
        // On the first lookup the table is chosen from targetType and cached. Later lookups for
        // the same top type reuse it, whatever targetType they pass.
        if (atypicalMap == null) {
            if (TypeInfoEquivalence.isEquivalent(targetType, TypeInfos.SOBJECT)) {
                atypicalMap = GENERIC_TABLE;
            } else {
                atypicalMap = create(targetType);
            }

            map.put(topType, atypicalMap);
        }

        return atypicalMap.get(name);
    }
}
