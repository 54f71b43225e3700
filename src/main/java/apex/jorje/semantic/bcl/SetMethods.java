/*
 * Declares what the compiler knows about the built-in Set type: the method table used when
 * checking calls on a set, and the bytecode reference for Set.add. METHODS wraps an Initializer in
 * Initializers.memoize. Its get builds every entry from getInstanceBuilder, so each method is
 * global, built-in and defined on Set, and passes them all to MethodTableFactory. Parameter types
 * on the Apex side use the generic argument T, while each emit signature names the erased runtime
 * types that generated code calls.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

public class SetMethods {

  /**
   * get never reads its type argument, so the table holds the same entries whatever Set type it is
   * asked for.
   */
  public static final Initializer<MethodTable, TypeInfo> METHODS =
      Initializers.memoize(
          new Initializer<MethodTable, TypeInfo>() {

            @Override
            public MethodTable get(TypeInfo type) {
              // Set<T>, List<T> and a list iterator of T are built once per call and shared by
              // every entry below that takes or returns a collection of the element type.
              TypeInfo elementSet = GenericTypeInfoFactory.createSet(ArgumentTypeInfos.T);
              TypeInfo elementList = GenericTypeInfoFactory.createList(ArgumentTypeInfos.T);
              TypeInfo elementIterator =
                  GenericTypeInfoFactory.createListIterator(ArgumentTypeInfos.T);

              // addAll, containsAll, removeAll and retainAll each have a List<T> and a Set<T>
              // overload with the same emit signature (Boolean result, one Object parameter), so
              // both overloads reach one runtime method. clone returns Set<T> to the checker but
              // emits with an Object result and is marked duck-typed. iterator is typed as a list
              // iterator of T in Apex yet emits as returning the internal system iterator. clear,
              // isEmpty, size, hashCode and equals set no emit signature.
              return MethodTableFactory.create(
                  getInstanceBuilder()
                      .setReturnType(TypeInfos.BOOLEAN)
                      .setName("add")
                      .setNamedParameterTypes(ArgumentTypeInfos.T)
                      .setEmitSignature("add", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
                      .build(),
                  getInstanceBuilder()
                      .setReturnType(TypeInfos.BOOLEAN)
                      .setName("addAll")
                      .setNamedParameterTypes(elementList)
                      .setEmitSignature("addAll", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
                      .build(),
                  getInstanceBuilder()
                      .setReturnType(TypeInfos.BOOLEAN)
                      .setName("addAll")
                      .setNamedParameterTypes(elementSet)
                      .setEmitSignature("addAll", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
                      .build(),
                  getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("clear").build(),
                  getInstanceBuilder()
                      .setReturnType(elementSet)
                      .setName("clone")
                      .setEmitSignature("clone", TypeInfos.OBJECT)
                      .setDuckTyped()
                      .build(),
                  getInstanceBuilder()
                      .setReturnType(TypeInfos.BOOLEAN)
                      .setName("contains")
                      .setNamedParameterTypes(ArgumentTypeInfos.T)
                      .setEmitSignature("contains", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
                      .build(),
                  getInstanceBuilder()
                      .setReturnType(TypeInfos.BOOLEAN)
                      .setName("containsAll")
                      .setNamedParameterTypes(elementList)
                      .setEmitSignature("containsAll", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
                      .build(),
                  getInstanceBuilder()
                      .setReturnType(TypeInfos.BOOLEAN)
                      .setName("containsAll")
                      .setNamedParameterTypes(elementSet)
                      .setEmitSignature("containsAll", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
                      .build(),
                  getInstanceBuilder()
                      .setReturnType(TypeInfos.BOOLEAN)
                      .setName("isEmpty")
                      .setNamedParameterTypes()
                      .build(),
                  getInstanceBuilder()
                      .setReturnType(elementIterator)
                      .setName("iterator")
                      .setEmitSignature("iterator", InternalTypeInfos.SYSTEM_ITERATOR)
                      .build(),
                  getInstanceBuilder()
                      .setReturnType(TypeInfos.BOOLEAN)
                      .setName("remove")
                      .setNamedParameterTypes(ArgumentTypeInfos.T)
                      .setEmitSignature("remove", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
                      .build(),
                  getInstanceBuilder()
                      .setReturnType(TypeInfos.BOOLEAN)
                      .setName("removeAll")
                      .setNamedParameterTypes(elementList)
                      .setEmitSignature("removeAll", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
                      .build(),
                  getInstanceBuilder()
                      .setReturnType(TypeInfos.BOOLEAN)
                      .setName("removeAll")
                      .setNamedParameterTypes(elementSet)
                      .setEmitSignature("removeAll", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
                      .build(),
                  getInstanceBuilder()
                      .setReturnType(TypeInfos.BOOLEAN)
                      .setName("retainAll")
                      .setNamedParameterTypes(elementList)
                      .setEmitSignature("retainAll", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
                      .build(),
                  getInstanceBuilder()
                      .setReturnType(TypeInfos.BOOLEAN)
                      .setName("retainAll")
                      .setNamedParameterTypes(elementSet)
                      .setEmitSignature("retainAll", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
                      .build(),
                  getInstanceBuilder()
                      .setReturnType(TypeInfos.INTEGER)
                      .setName("size")
                      .build(),
                  getInstanceBuilder()
                      .setReturnType(TypeInfos.INTEGER)
                      .setName("hashCode")
                      .build(),
                  getInstanceBuilder()
                      .setReturnType(TypeInfos.BOOLEAN)
                      .setName("equals")
                      .setNamedParameterTypes(TypeInfos.OBJECT)
                      .build());
            }
          });

  private SetMethods() {}

  /**
   * A fresh builder on each call, so entries never share builder state; callers add the name,
   * return type, parameters and any emit signature before build.
   */
  private static StandardMethodInfoBuilder getInstanceBuilder() {
    return StandardMethodInfo.builder()
        .setGenerated(Generated.BUILT_IN)
        .setDefiningType(TypeInfos.SET)
        .setModifiers(ModifiersConstants.GLOBAL);
  }

  /**
   * Builds an invokeVirtual reference owned by the bytecode name of the given set type, calling
   * add with one Object argument and a Boolean result, the same shape as the add entry's emit
   * signature in METHODS.
   */
  public static AsmMethod add(TypeInfo setType) {
    // The assert runs only when assertions are enabled; otherwise a non-set type is accepted and
    // used as the owner unchanged.
    assert CollectionTypeInfoUtil.isSet(setType);

    return AsmMethod.builder()
        .invokeVirtual()
        .setDefiningTypeAsByteCodeMethodName(setType)
        .setFunction("add")
        .setSignature(TypeInfos.BOOLEAN, TypeInfos.OBJECT)
        .build();
  }
}
