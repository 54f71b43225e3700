/*
 * Holds the locals of one block in a case-insensitive map that keeps insertion order, plus the
 * local currently being declared, if any. lookup hides a local when the use comes before its
 * declaration or when the local is the one being declared. If lazy declaration is allowed, such a
 * local is returned anyway and marked as used before being defined.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.common.iterable.LinkedCaseInsensitiveMap;
import apex.jorje.services.Location;

import java.util.Collection;
import java.util.Map;

public class LocalVariableScope {

	private final Map<String, LocalInfo> locals;
	private LocalInfo declaration;

	{
		locals = new LinkedCaseInsensitiveMap<>();
		declaration = null;
	}

	public Collection<LocalInfo> all() {
		return locals.values();
	}

	/**
	 * Duplicate checks happen in LocalVariableTableImpl.add; here, a second local with the same
	 * name would simply replace the first.
	 */
	void add(LocalInfo local) {
		if (local.getName() == null) {
			// Locals without a name are not tracked
			return;
		}
		this.locals.put(local.getName(), local);
	}

	LocalInfo get(String localName) {
		return localName == null ? null : locals.get(localName);
	}

	LocalInfo lookup(String localName, Loc location, boolean allowLazyDeclaration) {
		LocalInfo local = locals.get(localName);
		if (local == null) {
			return null;
		}
		// a use before the declaration is only visible when lazy declaration is allowed
		if (isCalledBeforeDeclared(local, location)) {
			if (allowLazyDeclaration) {
				// Remember that the local was used before its declaration.
				local.setUsedBeforeDefined();

				return local;
			} else {
				return null;
			}
		} else {
			return local;
		}
	}

	/**
	 * True when the local's own location does not come at or before the use, or when it is the
	 * declaration in progress. For example, in "Integer x = x + 1;" the right-hand x counts as
	 * used before its declaration.
	 */
	private boolean isCalledBeforeDeclared(LocalInfo local, Loc location) {
		return !Location.lessThanOrEqual(local.getLoc(), location) || isDeclaration(local);
	}

	/**
	 * Compares names case-insensitively, matching how the map keys its entries.
	 */
	private boolean isDeclaration(LocalInfo local) {
		return declaration != null && declaration.getName().equalsIgnoreCase(local.getName());
	}

	int size() {
		return locals.size();
	}

	public void setDeclaration(LocalInfo persistent) {
		this.declaration = persistent;
	}

	public void clearDeclaration() {
		this.declaration = null;
	}
}
