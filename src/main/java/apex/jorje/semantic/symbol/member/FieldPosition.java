/*
 * Holds at most one type-to-position entry, keyed by the type's Apex name; get returns
 * Integer.MAX_VALUE for any type that has not been put.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Maps;

import java.util.Map;

public class FieldPosition {
    private final Map<String, Integer> positionMap = Maps.newHashMap();

    public int get(TypeInfo type) {
        return !positionMap.containsKey(type.getApexName()) ? Integer.MAX_VALUE : positionMap.get(type.getApexName());
    }

    public void put(TypeInfo type, int position) {
        // put is meant to be called once, before a matching remove; the assertions check that the
        // map is empty here and holds exactly one entry on remove.
        assert positionMap.size() == 0;        // only adds methods fields once
        positionMap.put(type.getApexName(), position);
    }

    public void remove(TypeInfo type) {
        assert (positionMap.size() == 1);
        positionMap.remove(type.getApexName());
    }
}
