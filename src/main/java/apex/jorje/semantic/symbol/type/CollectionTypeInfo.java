/*
 * Models List and Set types as collections that expose a single element type, plus shared
 * constants for common element types built through TypeInfoFactory. SetTypeInfo and ListTypeInfo
 * extend ParameterizedTypeInfo, with ApexTypeInfo.SET or LIST as the base and the element as the
 * one type argument. CollectionTypeInfoProxy lets a GenericTypeInfo2 iterable collection act as a
 * CollectionTypeInfo, forwarding almost every query to it. Each class offers two accept overloads,
 * one for TypeInfoVisitor and one for CollectionTypeInfoVisitor.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.CollectionTypeInfoVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.Iterables;

import java.util.List;

public interface CollectionTypeInfo extends GenericTypeInfo {
  TypeInfo OBJECT_LIST = TypeInfoFactory.createList(ApexTypeInfo.OBJECT);
  TypeInfo INTEGER_LIST = TypeInfoFactory.createList(ApexTypeInfo.INTEGER);
  TypeInfo STRING_LIST = TypeInfoFactory.createList(ApexTypeInfo.STRING);
  TypeInfo SOBJECT_LIST = TypeInfoFactory.createList(ApexTypeInfo.SOBJECT);
  /**
   * Interface constants initialize in textual order, so SOBJECT_LIST must stay declared above this
   * nested list.
   */
  TypeInfo SOBJECT_LIST_LIST =
      TypeInfoFactory.createList(CollectionTypeInfo.SOBJECT_LIST);
  TypeInfo ID_LIST = TypeInfoFactory.createList(ApexTypeInfo.ID);
  TypeInfo SOBJECT_FIELD_LIST = TypeInfoFactory.createList(InternalTypeInfo.SCHEMA_SOBJECT_FIELD);

  TypeInfo OBJECT_SET = TypeInfoFactory.createSet(ApexTypeInfo.OBJECT);
  TypeInfo STRING_SET = TypeInfoFactory.createSet(ApexTypeInfo.STRING);

  TypeInfo getElementType();

  <T> T accept(CollectionTypeInfoVisitor<T> visitor);

  class SetTypeInfo extends ParameterizedTypeInfo implements CollectionTypeInfo {

    SetTypeInfo(TypeInfo elementType) {
      super(ApexTypeInfo.SET, elementType);
    }

    @Override
    public TypeInfo getElementType() {
      // The constructor passes exactly one argument type to the superclass, so index 0 is the
      // element type.
      return getArgumentTypes().get(0);
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
      return visitor.visit(this);
    }

    @Override
    public <T> T accept(CollectionTypeInfoVisitor<T> visitor) {
      return visitor.visit(this);
    }
  }

  class ListTypeInfo extends ParameterizedTypeInfo implements CollectionTypeInfo {
    ListTypeInfo(TypeInfo elementType) {
      super(ApexTypeInfo.LIST, elementType);
    }

    @Override
    public TypeInfo getElementType() {
      return getArgumentTypes().get(0);
    }

    @Override
    public <T> T accept(CollectionTypeInfoVisitor<T> visitor) {
      return visitor.visit(this);
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
      return visitor.visit(this);
    }
  }

  class CollectionTypeInfoProxy implements CollectionTypeInfo {

    private final GenericTypeInfo2 collection;

    public CollectionTypeInfoProxy(GenericTypeInfo2 genericCollection) {
      // The iterable check runs only when assertions are enabled; otherwise any GenericTypeInfo2
      // is accepted.
      assert CollectionTypeInfoUtil.isIterableCollectionType(genericCollection);
      this.collection = genericCollection;
    }

    @Override
    public TypeInfo getElementType() {
      // Returns null when the wrapped collection has no type arguments. The cast assumes the first
      // argument is a TypeInfo.
      return (TypeInfo) Iterables.getFirst(collection.getTypeArguments(), null);
    }

    @Override
    public <T> T accept(CollectionTypeInfoVisitor<T> visitor) {
      return visitor.visit(this);
    }

    @Override
    public List<TypeInfo> getArgumentTypes() {
      return collection.getTypeArguments();
    }

    @Override
    public TypeInfo getType() {
      // The proxy exposes no base type, so this returns null.
      return null;
    }

    @Override
    public Integer getDepth() {
      // Recomputed from the wrapped collection on every call.
      return TypeInfoFactory.calcDepth(collection);
    }

    @Override
    public BasicType getBasicType() {
      return collection.getBasicType();
    }

    @Override
    public String getApexName() {
      return collection.getApexName();
    }

    @Override
    public String getByteCodeName() {
      return collection.getByteCodeName();
    }

    @Override
    public String getByteCodeMethodName() {
      return collection.getByteCodeMethodName();
    }

    @Override
    public String getTypeSignature() {
      return collection.getTypeSignature();
    }

    @Override
    public Namespace getNamespace() {
      return collection.getNamespace();
    }

    @Override
    public UnitType getUnitType() {
      return collection.getUnitType();
    }

    @Override
    public MethodTable methods() {
      return collection.methods();
    }

    @Override
    public FieldTable fields() {
      return collection.fields();
    }

    @Override
    public ParentTable parents() {
      return collection.parents();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
      // A TypeInfoVisitor is dispatched by the wrapped collection and sees that object, whereas
      // the CollectionTypeInfoVisitor overload passes the proxy itself.
      return collection.accept(visitor);
    }

    @Override
    public Modifiers getModifiers() {
      return collection.getModifiers();
    }

    @Override
    public TypeInfo getEnclosingType() {
      return collection.getEnclosingType();
    }

    @Override
    public boolean isResolved() {
      // Resolution state is read live from the wrapped collection.
      return collection.isResolved();
    }
  }
}
