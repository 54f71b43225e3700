/*
 * Pairs a name-part count with an immutable, ordered copy of the rules tried for names of that
 * many parts. Later changes to the caller's array do not affect it.
 */
package apex.jorje.semantic.symbol.resolver;

import com.google.common.collect.ImmutableList;

import java.util.List;

class TypeNameResolutionGroup {

    private final int numParts;
    private final List<TypeNameResolveRule> rules;

    TypeNameResolutionGroup(final int numParts, final TypeNameResolveRule... rules) {
        this.numParts = numParts;
        this.rules = ImmutableList.copyOf(rules);
    }

    int getNumParts() {
        return numParts;
    }

    List<TypeNameResolveRule> getRules() {
        return rules;
    }

}
