/*
 * Keeps instance fields and static fields in separate case-insensitive maps that preserve
 * insertion order. add reports duplicate names through the error collector instead of storing
 * them. resolve then replaces both maps with read-only views and sets the resolved flag. add
 * asserts that resolve has not yet been called, so every field must be added before resolve.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.iterable.LinkedCaseInsensitiveMap;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.Map;

public class MultipleFieldTableImpl implements FieldTable {
	private Map<String, FieldInfo> fields;
	private Map<String, FieldInfo> staticFields;
	private boolean resolved;

	{
		this.fields = new LinkedCaseInsensitiveMap<>();
		this.staticFields = new LinkedCaseInsensitiveMap<>();
		this.resolved = false;
	}

	public void add(final ErrorCollector errors, final FieldInfo field) {
		assert !resolved;
		final boolean isStatic = field.getModifiers().has(ModifierTypeInfos.STATIC);
		final Map<String, FieldInfo> table = isStatic ? staticFields : fields;
		// An instance field is rejected if a static field with the same name exists, as well as
		// when its own map already holds that name.
		if ((!isStatic && staticFields.containsKey(field.getName())) || table.containsKey(field.getName())) {
			errors.add(new SemanticException(field.getLoc(), I18nSupport.getLabel("duplicate.field", field.getName())));
		} else {
			table.put(field.getName(), field);
		}
	}

	/**
	 * checkStaticsFirst picks the map that is searched first; the other map is searched only when
	 * the first has no match.
	 */
	public FieldInfo get(final SymbolResolver symbols, final boolean checkStaticsFirst, final String name) {
		if (checkStaticsFirst) {
			final FieldInfo field = staticFields.get(name);
			return field != null ? field : fields.get(name);
		} else {
			final FieldInfo field = fields.get(name);
			return field != null ? field : staticFields.get(name);
		}
	}

	public FieldTable resolve() {
		// Mark as immutable
		// Read-only views keep the case-insensitive lookup, which ImmutableMap copies would lose.
		fields = Collections.unmodifiableMap(fields);
		staticFields = Collections.unmodifiableMap(staticFields);
		resolved = true;
		return this;
	}

	public boolean isResolved() {
		return resolved;
	}

	public Iterable<FieldInfo> all() {
		// Yields all instance fields first, then all static fields, each group in insertion order.
		return Iterables.concat(fields.values(), staticFields.values());
	}
}
