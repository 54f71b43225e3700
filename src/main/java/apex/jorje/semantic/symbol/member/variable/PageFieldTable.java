/*
 * Serves page-reference fields that are created on demand and cached. A name is looked up in the
 * cache first; if it is not there, the symbol provider is asked for a page path, and a non-empty
 * path becomes a new load-only field. The table has no add or all support and always reports
 * itself as resolved.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.WrapperTypeInfos;

import com.google.common.base.Strings;

import java.util.Map;

public class PageFieldTable implements FieldTable {
	private final Map<String, FieldInfo> fields = new CaseInsensitiveMap<>();
  private TypeInfo pageReferenceType;

	@Override
	public void add(final ErrorCollector errors, final FieldInfo field) {
		throw new UnsupportedOperationException();
	}

	@Override
	public FieldInfo get(final SymbolResolver symbols, final boolean checkStaticsFirst, final String name) {
		// When the provider returns null or an empty path, null is returned and nothing is cached,
		// so the same name is asked for again on the next call.
		FieldInfo field = fields.get(name);
		if (field == null) {
      // check if it is a known page reference.
      String pageReference = symbols.getSymbolProvider().getPageReference(name);
      if (!Strings.isNullOrEmpty(pageReference)) {
        field = LoadOnlyFieldInfoFactory.createPageReference(
                WrapperTypeInfos.PAGE,
                getPageReferenceType(symbols),
                name, pageReference);
				fields.put(field.getName(), field);
			}
		}
		return field;
	}

	@Override
	public FieldTable resolve() {
		return this;
	}

	@Override
	public boolean isResolved() {
		return true;
	}

	@Override
	public Iterable<FieldInfo> all() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Resolves the page reference type on the first call only and reuses it for every later field
	 * built by this table.
	 */
	private TypeInfo getPageReferenceType(SymbolResolver resolver) {
		TypeInfo info;
		if (pageReferenceType == null) {
			pageReferenceType = info = resolver.lookupTypeInfo(InternalTypeInfos.SYSTEM_PAGE_REFERENCE);
		} else {
			info = pageReferenceType;
		}
		return info;
	}
}
