/*
 * Holds the fixed table of type-name resolution rules as four numbered groups, each built from
 * rule singletons of TypeNameResolveRules. Groups are numbered 1 through 4 and listed in that
 * order. Each group keeps its rules in the order written, so any code that walks RULES sees them
 * in this order.
 */
package apex.jorje.semantic.symbol.resolver;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Package-private, so only code in the resolver package can read this table; it declares no
 * methods and serves only to hold the constant.
 */
interface DefaultTypeNameResolutionOrder {

    /**
     * As an interface field this is implicitly public, static and final; ImmutableList.of keeps
     * insertion order, rejects null elements and throws UnsupportedOperationException on add or
     * remove, so the shared table cannot be changed at run time. Group sizes are twelve, ten,
     * seven and two rules, thirty-one in all.
     */
    List<TypeNameResolutionGroup> RULES = ImmutableList.of(
            new TypeNameResolutionGroup(
                    1,
                    TypeNameResolveRules.NamedScalarOrVoid.INSTANCE,
                    TypeNameResolveRules.InnerClassOfCurrentClass.INSTANCE,
                    TypeNameResolveRules.InnerClassOfEnclosingClass.INSTANCE,
                    TypeNameResolveRules.ArgumentType.INSTANCE,
                    TypeNameResolveRules.InnerClassOfParentClass.INSTANCE,
                    TypeNameResolveRules.TopLevelUdtInSameNamespace.INSTANCE,
                    TypeNameResolveRules.SObject.INSTANCE,
                    TypeNameResolveRules.Label.INSTANCE,
                    TypeNameResolveRules.BuiltInNamespace.INSTANCE,
                    TypeNameResolveRules.AllSystemNamespace.INSTANCE,
                    TypeNameResolveRules.SchemaNamespace.INSTANCE,
                    TypeNameResolveRules.ArrayException.INSTANCE
            ),
            new TypeNameResolutionGroup(
                    2,
                    TypeNameResolveRules.VfComponentTypeTwo.INSTANCE,
                    TypeNameResolveRules.AuraComponentTypeTwo.INSTANCE,
                    TypeNameResolveRules.InnerClassInSameNamespace.INSTANCE,
                    TypeNameResolveRules.NamespaceAndTopLevelUdt.INSTANCE,
                    TypeNameResolveRules.SystemLabel.INSTANCE,
                    TypeNameResolveRules.LabelNamespace.INSTANCE,
                    TypeNameResolveRules.BuiltInType.INSTANCE,
                    TypeNameResolveRules.TwoPartSystemExceptions.INSTANCE,
                    TypeNameResolveRules.Pre148SystemArrayException.INSTANCE,
                    TypeNameResolveRules.ApexPagesMappedTypes.INSTANCE
            ),
            new TypeNameResolutionGroup(
                    3,
                    TypeNameResolveRules.PreV148SystemSystemException.INSTANCE,
                    TypeNameResolveRules.VfComponentTypeThree.INSTANCE,
                    TypeNameResolveRules.AuraComponentTypeThree.INSTANCE,
                    TypeNameResolveRules.FlowInterviewTypeThree.INSTANCE,
                    TypeNameResolveRules.NamespaceOuterInner.INSTANCE,
                    TypeNameResolveRules.GlobalModuleOuter.INSTANCE,
                    TypeNameResolveRules.SystemLabelNamespace.INSTANCE
            ),
            new TypeNameResolutionGroup(
                    4,
                    TypeNameResolveRules.GlobalModuleOuterInner.INSTANCE,
                    TypeNameResolveRules.FlowInterviewTypeFour.INSTANCE
            )
    );
}
