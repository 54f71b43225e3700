/*
 * Holds two prebuilt system TypeInfo constants. System.Page is a hidden type whose fields come
 * from PageFieldTable. System.ListIterator is a generic list-kind type with the single argument T,
 * Object and the internal system iterator as parents, and methods from ListIteratorMethods.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.bcl.ListIteratorMethods;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.variable.PageFieldTable;

public interface WrapperTypeInfos {
    StandardTypeInfo PAGE = (StandardTypeInfo) StandardTypeInfoImpl.builder()
            .setApexName("System.Page")
            .setByteCodeName("com/salesforce/api/System/Page")
            .setModifiers(Modifiers.builder().addModifiers(ModifierTypeInfos.HIDDEN).build())
            .setFields(new PageFieldTable())
            .buildResolved();

    GenericTypeInfo SYSTEM_LIST_ITERATOR = ((GenericTypeInfo.Builder) ((GenericTypeInfo.Builder) ((GenericTypeInfo.Builder) GenericTypeInfo.builder()
            .setApexName("System.ListIterator")
            .setByteCodeName("com/salesforce/api/fast/ListIterator")
            .setParents(TypeInfos.OBJECT, InternalTypeInfos.SYSTEM_ITERATOR)
            .setNamespace(Namespace.SYSTEM))
            .setMethods(ListIteratorMethods.METHODS))
            .setTypeArguments(ArgumentTypeInfos.T)
            .setBasicType(BasicType.LIST))
            .buildResolved();
}
