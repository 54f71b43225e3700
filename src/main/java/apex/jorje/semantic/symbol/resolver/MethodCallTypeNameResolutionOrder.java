/*
 * Holds the ordered type-name lookup rules that SymbolResolverImpl uses in place of
 * DefaultTypeNameResolutionOrder.RULES while its method-type-resolution flag is on. The list is
 * indexed by the number of name parts minus one, so the group at position k handles names of k+1
 * parts. Within a group, rules that do not apply to the current version are skipped. The first
 * remaining rule that returns a type decides the result. Reordering rules inside a group therefore
 * changes which type wins when several rules could match the same name.
 */
package apex.jorje.semantic.symbol.resolver;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Holds only constants. Each group must stay at the position that matches its part count, because
 * lookupTypeInfo picks the group by position and then asserts that getNumParts equals the name
 * length. Moving a group would make names of one length be tried against rules written for
 * another.
 */
interface MethodCallTypeNameResolutionOrder {

    // Rules used when resolving the type part of a method call, grouped by the number of name parts
    // and tried in order within each group.
    List<TypeNameResolutionGroup> RULES = ImmutableList.of(
        new TypeNameResolutionGroup(1,
            TypeNameResolveRules.InnerClassOfCurrentClass.INSTANCE,
            TypeNameResolveRules.InnerClassOfEnclosingClass.INSTANCE,
            TypeNameResolveRules.InnerClassOfParentClass.INSTANCE,
            TypeNameResolveRules.TopLevelUdtInSameNamespace.INSTANCE,
            TypeNameResolveRules.UdtOnlySystemNamespace.INSTANCE,
            TypeNameResolveRules.NamedScalarOrVoid.INSTANCE,
            TypeNameResolveRules.AllSystemNamespace.INSTANCE,
            TypeNameResolveRules.SchemaNamespace.INSTANCE,
            TypeNameResolveRules.ArgumentType.INSTANCE,
            TypeNameResolveRules.SObject.INSTANCE,
            TypeNameResolveRules.BuiltInNamespace.INSTANCE,
            TypeNameResolveRules.ArrayException.INSTANCE),
        new TypeNameResolutionGroup(2,
            TypeNameResolveRules.InnerClassInSameNamespace.INSTANCE,
            TypeNameResolveRules.InnerClassInSystemNamespace.INSTANCE,
            TypeNameResolveRules.TwoPartSystemNamespace.INSTANCE,
            TypeNameResolveRules.NamespaceAndTopLevelUdt.INSTANCE,
            TypeNameResolveRules.VfComponentTypeTwo.INSTANCE,
            TypeNameResolveRules.AuraComponentTypeTwo.INSTANCE,
            TypeNameResolveRules.BuiltInType.INSTANCE,
            TypeNameResolveRules.TwoPartSystemExceptions.INSTANCE,
            TypeNameResolveRules.Pre148SystemArrayException.INSTANCE,
            TypeNameResolveRules.ApexPagesMappedTypes.INSTANCE),
        new TypeNameResolutionGroup(3,
            TypeNameResolveRules.ThreePartSystemNamespace.INSTANCE,
            TypeNameResolveRules.NamespaceOuterInner.INSTANCE,
            TypeNameResolveRules.GlobalModuleOuter.INSTANCE,
            TypeNameResolveRules.PreV148SystemSystemException.INSTANCE,
            TypeNameResolveRules.VfComponentTypeThree.INSTANCE,
            TypeNameResolveRules.AuraComponentTypeThree.INSTANCE,
            TypeNameResolveRules.FlowInterviewTypeThree.INSTANCE),
        new TypeNameResolutionGroup(4,
            TypeNameResolveRules.GlobalModuleOuterInner.INSTANCE,
            TypeNameResolveRules.FlowInterviewTypeFour.INSTANCE)
    );

}
