/*
 * Builds read-only field descriptors for built-in members such as SObject type tokens, describe
 * results, field tokens and page references. Each factory method fills the same builder with
 * defining type, type, modifiers and name. All but the first also attach a VariableLoadEmitter,
 * whose emit method writes the stack instructions that produce the field's value at runtime
 * whenever the field is read. Every method marks the field global static except
 * createDescribeResultFields, which is only global.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectTypeMethods;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * A factory class for creating various kinds of LoadOnlyFieldInfos.
 */
@SfdcCalled
public final class LoadOnlyFieldInfoFactory {

  /**
   * Sets no emitter, so reading this field relies on whatever the builder does when no emitter has
   * been given.
   */
  @SfdcCalled
  public static LoadOnlyFieldInfo createNoValidationOrCodeGenNeededField(
      final TypeInfo definingType,
      final TypeInfo type,
      final String name) {

    return LoadOnlyFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(ModifiersConstants.GLOBAL_STATIC)
        .setName(name)
        .build();
  }

  @SfdcCalled
  public static LoadOnlyFieldInfo createSObjectTypeDescribe(
      final TypeInfo definingType,
      final TypeInfo type,
      final String name,
      final String entityReference) {
    return LoadOnlyFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(ModifiersConstants.GLOBAL_STATIC)
        .setName(name)
        .setEmitter(new LoadOnlyFieldInfo.VariableLoadEmitter() {
          @Override
          public void emit(final Emitter emitter, final LoadOnlyFieldInfo info, final VariableVisitor.Context context) {
            // The entity reference string is the single argument to getSObjectType, so it must be
            // pushed before the call is emitted.
            emitter.push(context.loc, entityReference);
            emitter.emit(context.loc, DatabaseMethods.getSObjectType());
            // 192: checkcast
            emitter.emitType(context.loc, 192, InternalTypeInfos.SCHEMA_SOBJECT_TYPE);
          }
        }).build();
  }

  @SfdcCalled
  public static LoadOnlyFieldInfo createSObjectTypeDescribeResult(
      final TypeInfo definingType,
      final TypeInfo type,
      final String name,
      final String entityReference) {
    return LoadOnlyFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(ModifiersConstants.GLOBAL_STATIC)
        .setName(name)
        .setEmitter(new LoadOnlyFieldInfo.VariableLoadEmitter() {
          @Override
          public void emit(final Emitter emitter, final LoadOnlyFieldInfo info, final VariableVisitor.Context context) {
            // Same sequence as createSObjectTypeDescribe; the describe call is then added on top
            // of it.
            emitter.push(context.loc, entityReference);
            emitter.emit(context.loc, DatabaseMethods.getSObjectType());
            // 192: checkcast
            emitter.emitType(context.loc, 192, InternalTypeInfos.SCHEMA_SOBJECT_TYPE);
            // getDescribe takes the cast SObjectType left on the stack as its receiver, so the
            // cast must come first.
            emitter.emit(context.loc, SObjectTypeMethods.getDescribe());
          }
        }).build();
  }

  @SfdcCalled
  public static LoadOnlyFieldInfo createDescribeResultFields(
      final TypeInfo definingType,
      final TypeInfo type,
      final String name) {
    // Uses plain GLOBAL, not GLOBAL_STATIC, so this field is reached through a value rather than
    // through the type.
    return LoadOnlyFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(ModifiersConstants.GLOBAL)
        .setName(name)
        .setEmitter(new LoadOnlyFieldInfo.VariableLoadEmitter() {
          // Pushes nothing of its own, so getFields runs on whatever value the preceding
          // expression left on the stack.
          @Override
          public void emit(final Emitter emitter,
              final LoadOnlyFieldInfo info,
              final VariableVisitor.Context context) {
            // Fields are looked up at runtime.
            emitter.emit(context.loc, SObjectTypeMethods.getFields());
          }
        }).build();
  }

  @SfdcCalled
  public static LoadOnlyFieldInfo createSObjectFieldDescribe(
      final TypeInfo definingType,
      final TypeInfo type,
      final String name,
      final String entityName,
      final String entityFieldName,
      final String entityFieldNamespace) {

    return LoadOnlyFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(ModifiersConstants.GLOBAL_STATIC)
        .setName(name)
        .setEmitter(new LoadOnlyFieldInfo.VariableLoadEmitter() {
          @Override
          public void emit(final Emitter emitter, final LoadOnlyFieldInfo info, final VariableVisitor.Context context) {
            // The three strings are pushed in the order getApexFieldToken takes its arguments;
            // swapping any two would pass the wrong value into that parameter.
            emitter.push(context.loc, entityName);
            emitter.push(context.loc, entityFieldName);
            emitter.push(context.loc, entityFieldNamespace);
            emitter.emit(context.loc, DatabaseMethods.getApexFieldToken());
          }
        }).build();
  }

  /**
   * Create a special PageReference reference.
   */
  @SfdcCalled
  public static LoadOnlyFieldInfo createPageReference(
          final TypeInfo definingType,
          final TypeInfo type,
          final String name,
          final String path) {
    return LoadOnlyFieldInfo.builder()
            .setDefiningType(definingType)
            .setType(type)
            .setModifiers(ModifiersConstants.GLOBAL_STATIC)
            .setName(name)
            .setEmitter(new LoadOnlyFieldInfo.VariableLoadEmitter() {
              @Override
              public void emit(final Emitter emitter, final LoadOnlyFieldInfo info, final VariableVisitor.Context context) {
                // 187: new, 89: dup
                emitter.emitType(context.loc, 187, type);
                emitter.emit(context.loc, 89);
                // The page path is the single String argument that the constructor selected below
                // expects.
                emitter.push(context.loc, path);
                emitter.emit(context.loc, ObjectMethods.constructor(type, TypeInfos.STRING));
              }
            }).build();
  }
}
