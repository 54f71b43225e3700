/*
 * Pairs a property's descriptor with the field that backs it.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.PropertyDescriptor;

public interface PropertyInfo {
	PropertyDescriptor getProperty();
	FieldInfo getUnderlyingField();
}
