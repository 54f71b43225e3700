package apex.jorje.semantic.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a type or method that is called from outside the compiler, so it must keep its name and
 * signature even when nothing in the compiler calls it.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface SfdcCalled {
}
