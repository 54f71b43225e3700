/*
 * Answers questions about SObject-based types: whether a type is a list of SObjects, whether it is
 * the generic SObject or a concrete one, whether a DML operation passes static checks, whether a
 * field is a lookup, and which emit methods apply. The list checks combine CollectionTypeInfoUtil
 * with TypeInfoEquivalence against TypeInfos.SOBJECT. The other methods dispatch on the type's
 * kind through a TypeInfoVisitor: SObjectTypeInfo answers from its metadata, a collection generic
 * type recurses into its element type, and the default case decides by basic type alone. The DML
 * check also reads the resolver's current type and code unit, so its answer depends on where in
 * compilation it is called.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.Lists;

public class SObjectTypeInfoUtil {

    private SObjectTypeInfoUtil() {
        /* prevent utility class instantiation */
    }

    /**
     * Indicates whether the type is a list of SObjects.
     */
    public static boolean isSObjectList(TypeInfo type) {
        // True for a list of any SObject type, whether generic or concrete.
        return CollectionTypeInfoUtil.isList(type)
               && CollectionTypeInfoUtil.getElementType(type).getBasicType() == BasicType.SOBJECT;
    }

    /**
     * Indicates whether the type is specified as (List-Of-SObject).
     */
    public static boolean isGenericSObjectList(TypeInfo type) {
        // A list of a concrete SObject type is false here; only the generic SObject element
        // counts.
        return CollectionTypeInfoUtil.isList(type)
               && TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getElementType(type), TypeInfos.SOBJECT);
    }

    /**
     * Indicates whether the type is specified as (List-Of-ConcreteSObject).
     */
    public static boolean isConcreteSObjectList(TypeInfo type) {
        return CollectionTypeInfoUtil.isList(type)
               && isConcreteSObject(CollectionTypeInfoUtil.getElementType(type));
    }

    /**
     * Indicates whether the type is specified as (ConcreteSObject).
     */
    public static boolean isConcreteSObject(TypeInfo type) {
        // Basic type SOBJECT includes the generic SObject, so equivalence to it is excluded
        // explicitly.
        return type.getBasicType() == BasicType.SOBJECT
               // and not the generic 'SObject'
               && !TypeInfoEquivalence.isEquivalent(type, TypeInfos.SOBJECT);
    }

    /**
     * Indicates whether this DML operation can be statically determined to be OK.
     */
    public static boolean isDmlOperationAllowedStatically(SymbolResolver symbols, final DmlOperation dmlOp, TypeInfo type) {
        // False only when the current type is a trigger and its code unit is trusted; only that
        // case may skip the supported-DML check below.
        final boolean isNotTrustedOrInternalTrigger = symbols.types().currentType().getUnitType() != UnitType.TRIGGER
                                                      || !symbols.types().currentCodeUnit().isTrusted();

        return type.accept(new TypeInfoVisitor.Default<Boolean>() {

            @Override
            protected Boolean _default(TypeInfo type) {
                // Used for kinds other than SObject and generic types: the generic SObject scalar
                // passes, and a String fails.
                return type.getBasicType() == BasicType.SOBJECT;
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                boolean isDmlOperationSupported = type.getMetadata().getSupportedDml().contains(dmlOp);

                if (dmlOp == DmlOperation.UPSERT) {
                    // Upsert needs both insert and update support, and this replaces the direct
                    // lookup, so listing UPSERT alone is not enough.
                    isDmlOperationSupported = type.getMetadata().getSupportedDml().containsAll(Lists.newArrayList(DmlOperation.INSERT, DmlOperation.UPDATE));
                }

                boolean isDmlAllowedOnSetupEntity = isDmlAllowedOnSetupEntity(type, dmlOp);
                // A trusted trigger overrides an unsupported operation, but the setup-entity rule
                // still applies. For example, DELETE on a customizable setup entity gives (x | y)
                // & false = false; an unsupported op outside a trigger gives (false | false) &
                // true = false.
                return (isDmlOperationSupported | !isNotTrustedOrInternalTrigger) & isDmlAllowedOnSetupEntity;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // Collections defer to their element type with this same visitor, so a nested
                // collection recurses down to its SObject; a generic type that isCollection
                // rejects is false.
                return CollectionTypeInfoUtil.isCollection(type) && CollectionTypeInfoUtil.getElementType(type).accept(this);
            }

        });
    }

    public static boolean isDmlAllowedOnSetupEntity(SObjectTypeInfo type, DmlOperation dmlOp) {
        // Insert and update always pass; the listed destructive or merging operations are refused
        // on customizable setup entities, and any other operation passes.
        switch (dmlOp) {
            case INSERT:
            case UPDATE:
                return true;
            case MERGE:
            case UNDELETE:
            case DELETE:
            case LEAD_CONVERT:
            case UPSERT:
                return !type.getMetadata().isCustomizableSetupEntity();
            default:
                return true;
        }
    }

    public static boolean isLookupField(TypeInfo type, final String fieldName) {
        return type.accept(new TypeInfoVisitor.Default<Boolean>() {

            @Override
            protected Boolean _default(TypeInfo type) {
                // A non-SObjectTypeInfo type with basic type SOBJECT, such as the generic SObject,
                // treats every field name as a lookup.
                return type.getBasicType() == BasicType.SOBJECT;
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                // The answer comes from the entity metadata's predicate applied to the field name.
                return type.getMetadata().getIsLookupField().apply(fieldName);
            }

        });
    }

    public static SObjectTypeInfo.MethodsForEmit getMethodsForEmit(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<SObjectTypeInfo.MethodsForEmit>() {

            @Override
            protected SObjectTypeInfo.MethodsForEmit _default(TypeInfo type) {
                // Callers must pass an SObject-typed value; any other kind is treated as
                // unreachable.
                throw new UnexpectedCodePathException();
            }

            @Override
            public SObjectTypeInfo.MethodsForEmit visit(ScalarTypeInfo type) {
                if (type.getBasicType() == BasicType.SOBJECT) {
                    // The generic SObject scalar shares one method set rather than having
                    // per-entity methods.
                    return SObjectTypeInfo.getGenericMethodsForEmit();
                }
                throw new UnexpectedCodePathException();
            }

            @Override
            public SObjectTypeInfo.MethodsForEmit visit(SObjectTypeInfo type) {
                return type.getMethodsForEmit();
            }

        });
    }

}
