/*
 * Declares a generic type that exposes its type arguments and the type it derives from, and that
 * can produce methods for a given target generic type.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.member.method.MethodTable;

import java.util.List;

public interface GenericTypeInfo2 extends TypeInfo {
    List<TypeInfo> getTypeArguments();

    TypeInfo getDefiningType();

    TypeInfo getBaseDefiningType();

    void setResolved(boolean isResolved);

    MethodTable methods(GenericTypeInfo2 targetType);
}
