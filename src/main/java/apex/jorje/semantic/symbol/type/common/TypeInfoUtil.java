/*
 * Static helpers that answer structural questions about a TypeInfo: its nesting under enclosing
 * types, whether it counts as test code, whether it is eligible for fast calls, whether it has a
 * given ancestor, whether its type arguments hold placeholders, and its source location and emit
 * type. Most are short predicates over the type's own accessors. isTestClass and isAncestor
 * instead walk iterables of related types, and ancestry is matched by a zero Distance at a given
 * version.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.data.Loc;
import apex.jorje.semantic.common.iterable.EnclosingTypeIterable;
import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.WrapperTypeInfos;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import java.util.List;

public class TypeInfoUtil {

    /**
     * Shared by isTestClass, so the test check is done the same way for each type in the walk.
     */
    private static final Predicate<TypeInfo> HAS_IS_TEST_ANNOTATION = new Predicate<TypeInfo>() {

        @Override
        public boolean apply(TypeInfo type) {
            return type.getModifiers().isTest();
        }
    };

    private TypeInfoUtil() {}

    // ListIterator masquerades as Iterator
    public static TypeInfo getReturnType(TypeInfo type) {
        // Every other type is returned unchanged.
        return TypeInfoEquivalence.isEquivalent(type, WrapperTypeInfos.SYSTEM_LIST_ITERATOR)
               ? InternalTypeInfos.SYSTEM_ITERATOR
               : type;
    }

    public static boolean isTopLevel(TypeInfo type) {
        return type.getEnclosingType() == null;
    }

    public static boolean isInnerType(TypeInfo type) {
        return type.getEnclosingType() != null;
    }

    public static TypeInfo getTopLevel(TypeInfo type) {
        // Returns the direct enclosing type, one step up, for an inner type.
        return isTopLevel(type) ? type : type.getEnclosingType();
    }

    public static boolean isInnerTypeOfAnonymous(TypeInfo type) {
        // True only for a type declared directly inside an anonymous unit.
        return isInnerType(type) && type.getEnclosingType().getUnitType() == UnitType.ANONYMOUS;
    }

    public static boolean isTestClass(TypeInfo type) {
        // True if any type yielded by EnclosingTypeIterable for this type carries the test
        // modifier.
        return Iterables.tryFind(new EnclosingTypeIterable(type), HAS_IS_TEST_ANNOTATION).isPresent();
    }

    public static boolean isInTestClass(Member member) {
        return isTestClass(member.getDefiningType());
    }

    // Resolved maps and collections plus ListIterator (which masquerades as Iterator)
    public static boolean isFastCallType(TypeInfo type) {
        // An unresolved type never qualifies, even if it is a map or collection.
        return type.isResolved()
               && (CollectionTypeInfoUtil.isMapOrCollection(type) || TypeInfoEquivalence.isEquivalent(type, WrapperTypeInfos.SYSTEM_LIST_ITERATOR));
    }

    public static boolean isConstructable(TypeInfo type) {
        // A type with an empty constructor list counts as not constructable.
        return !type.methods().constructors().isEmpty();
    }

    public static boolean isAncestor(Version applicableVersion, TypeInfo type, TypeInfo ancestor) {
        for (TypeInfo current : new SuperTypeIterable(type)) {
            // A distance of 0 at the given version counts as a match; if no supertype matches, the
            // result is false.
            if (Distance.get().getDistance(applicableVersion, current, ancestor) == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsPlaceholders(final GenericTypeInfo type) {
        return containsPlaceholders(type.getTypeArguments());
    }

    public static boolean containsPlaceholders(final List<TypeInfo> argumentTypes) {
        // True if any argument satisfies HAS_PLACEHOLDER; an empty list gives false.
        return !Collections2.filter(argumentTypes, TypeNameUtil.HAS_PLACEHOLDER).isEmpty();
    }

    public static boolean isApexSourceBased(TypeInfo type) {
        return type.getCodeUnitDetails() != null;
    }

    public static Loc getLoc(TypeInfo type) {
        // Types not built from Apex source get a synthetic location instead of one from a
        // compilation unit.
        return isApexSourceBased(type) ? Location.from(type.getCodeUnitDetails().getCompilationUnit()) : Loc._SyntheticLoc();
    }

    public static TypeInfo getEmitType(TypeInfo type) {
        // Maps and collections keep their full type, arguments included; any other type is reduced
        // to its root type.
        return CollectionTypeInfoUtil.isMapOrCollection(type) ? type : GenericTypeInfoUtil.getRootType(type);
    }

}
