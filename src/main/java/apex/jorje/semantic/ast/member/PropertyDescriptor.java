/*
 * Exposes the getter and setter method infos of a property.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.symbol.member.method.MethodInfo;

public interface PropertyDescriptor {
    MethodInfo getGetter();
    MethodInfo getSetter();
}
