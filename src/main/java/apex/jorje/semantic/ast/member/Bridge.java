/*
 * Tests whether a method needs an extra generated method and builds that method.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.symbol.member.MethodInfo;

public interface Bridge {
    boolean required(MethodInfo methodInfo);

    Method create(MethodInfo methodInfo);
}
