/*
 * Checks lists of types for ones that are not resolved and gathers the error messages
 * UnresolvedErrorCalculator reports for them. The list methods apply isUnresolved type by type.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.GenericTypeInfo2;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.Lists;

import java.util.List;

public class UnresolvedTypeInfoUtil {

    private UnresolvedTypeInfoUtil() {}

    /**
     * Messages keep the order of the input types; an empty list or all-resolved types give an
     * empty result.
     */
    public static List<String> calculateUnresolvedErrors(List<TypeInfo> types) {
        List<String> errors = Lists.newArrayList();
        for (TypeInfo type : types) {
            if (isUnresolved(type)) {
                errors.addAll(UnresolvedErrorCalculator.getErrors(type));
            }
        }
        return errors;
    }

    public static boolean isUnresolved(TypeInfo type) {
        if (!type.isResolved()) {
            return true;
        }
        return type.accept(
                new TypeInfoVisitor.Default<Boolean>() {
                    @Override
                    protected Boolean _default(TypeInfo type) {
                        return false;
                    }

                    @Override
                    public Boolean visit(GenericTypeInfo2 type) {
                        return !type.isResolved();
                    }
                });
    }

    /**
     * Stops at the first unresolved type; an empty list counts as resolved.
     */
    public static boolean isUnresolved(List<TypeInfo> types) {
        for (TypeInfo type : types) {
            if (isUnresolved(type)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isResolved(TypeInfo type) {
        return !isUnresolved(type);
    }
}
