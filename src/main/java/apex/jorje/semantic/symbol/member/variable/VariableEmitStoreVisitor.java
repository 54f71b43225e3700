/*
 * Emits the instructions that store a value into a variable, with a different sequence for each
 * kind of variable the visitor is dispatched on. Each visit method writes through the shared
 * Emitter. The Context's location is used for the store itself, and synthetic locations are used
 * for helper instructions. A non-initial store to a FINAL local, field or trigger field is
 * preceded by a checkFinal call. Properties are written through their setter unless the emitter
 * requests raw property access, in which case the backing field is written directly. Aura
 * component properties, list peels and load-only fields throw UnsupportedOperationException and
 * emit nothing.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ComponentMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.TriggerMethods;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

public class VariableEmitStoreVisitor implements VariableVisitor<Void> {
    /**
     * The visitor's only state, so one instance emits every store into the same instruction
     * stream.
     */
    private final Emitter emitter;

    public VariableEmitStoreVisitor(Emitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public Void visit(LocalInfo info, Context context) {
        // When isInitialStore is set, no guard is emitted. Only a later store to a FINAL local
        // gets the extra instruction 25 on the local's position and the checkFinal call ahead of
        // the real store.
        if (!context.isInitialStore) {
            if (info.getModifiers().has(ModifierTypeInfos.FINAL)) {
                emitter.emitVar(Loc._SyntheticLoc(), 25, info.getPosition(emitter));
                emitter.emit(Loc._SyntheticLoc(), SystemMethods.checkFinal());
            }
        }
        // The store instruction carries the assignment's source location. The position comes from
        // info.getPosition(emitter), the same value the final guard uses.
        emitter.emitVar(context.loc, 58, info.getPosition(emitter));
        return null;
    }

    @Override
    public Void visit(StandardFieldInfo info, Context context) {
        // Static and instance fields take separate branches: static fields pair codes 178 and 179,
        // and instance fields pair codes 180 and 181.
        if (info.getModifiers().has(ModifierTypeInfos.STATIC)) {
            if (!context.isInitialStore) {
                if (info.getModifiers().has(ModifierTypeInfos.FINAL)) {
                    emitter.emitField(Loc._SyntheticLoc(), 178, info);
                    emitter.emit(Loc._SyntheticLoc(), SystemMethods.checkFinal());
                }
            }
            emitter.emitField(context.loc, 179, info);
        } else {
            // On an initial store, neither the slot-0 instruction nor the following 95 is emitted,
            // so only the field store at the end runs. The slot-0 instruction is added only for a
            // bare name (previous is NONE); a qualified name relies on what its qualifier already
            // emitted.
            if (!context.isInitialStore) {
                if (context.previous == IdentifierContext.NONE) {
                    emitter.emitVar(context.loc, 25, 0);
                }
                emitter.emit(context.loc, 95);
            }
            if (!context.isInitialStore) {
                // For a FINAL instance field on a later store, this five-step synthetic sequence
                // places instruction 180 and checkFinal between codes 95, 89 and 95 before the
                // real store.
                if (info.getModifiers().has(ModifierTypeInfos.FINAL)) {
                    emitter.emit(Loc._SyntheticLoc(), 95);
                    emitter.emit(Loc._SyntheticLoc(), 89);
                    emitter.emitField(Loc._SyntheticLoc(), 180, info);
                    emitter.emit(Loc._SyntheticLoc(), SystemMethods.checkFinal());
                    emitter.emit(Loc._SyntheticLoc(), 95);
                }
            }
            emitter.emitField(context.loc, 181, info);
        }
        return null;
    }

    @Override
    public Void visit(StandardPropertyInfo info, Context context) {
        // Instance properties get the slot-0 instruction for a bare name even on an initial store;
        // only the 95 is limited to non-initial stores, unlike the field case.
        if (!info.getModifiers().has(ModifierTypeInfos.STATIC)) {
            if (context.previous == IdentifierContext.NONE) {
                emitter.emitVar(context.loc, 25, 0);
            }
            if (!context.isInitialStore) {
                emitter.emit(context.loc, 95);
            }
        }

        // The default path calls the setter. If the proxy method table returns a proxy for that
        // setter at this location, the proxy's method is emitted instead.
        if (!emitter.emitRawProperty()) {
            MethodInfo setter = info.getProperty().getSetter();
            MethodInfo proxy = emitter.getProxyMethodTable().get(context.loc, setter);
            AsmMethod asmMethod = proxy != null ? proxy.getAsmMethod() : setter.getAsmMethod();

            emitter.emit(context.loc, asmMethod);
        } else {
            // Raw mode writes the backing field. It chooses the static or instance store by that
            // field's own STATIC modifier, not by the property's.
            FieldInfo fieldInfo = info.getUnderlyingField();
            if (fieldInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
                emitter.emitField(context.loc, 179, fieldInfo);
            } else {
                emitter.emitField(context.loc, 181, fieldInfo);
            }
        }

        return null;
    }

    @Override
    public Void visit(TriggerFieldInfo info, Context context) {
        // The trigger instance is fetched unconditionally. The optional final guard and the 95
        // both come before the field store.
        emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
        if (!context.isInitialStore) {
            if (info.getModifiers().has(ModifierTypeInfos.FINAL)) {
                emitter.emit(Loc._SyntheticLoc(), 89);
                emitter.emitField(Loc._SyntheticLoc(), 180, info);
                emitter.emit(Loc._SyntheticLoc(), SystemMethods.checkFinal());
            }
        }
        emitter.emit(Loc._SyntheticLoc(), 95);
        emitter.emitField(context.loc, 181, info);
        return null;
    }

    @Override
    public Void visit(TriggerPropertyInfo info, Context context) {
        // In setter mode the trigger instance is always fetched. In raw mode it is fetched only
        // for a bare instance property, and static properties are stored with code 179 alone.
        if (!emitter.emitRawProperty()) {
            emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
            emitter.emit(Loc._SyntheticLoc(), 95);

            AsmMethod asmMethod = info.getProperty().getSetter().getAsmMethod();
            emitter.emit(context.loc, asmMethod);
        } else {
            if (info.getModifiers().has(ModifierTypeInfos.STATIC)) {
                emitter.emitField(context.loc, 179, info);
            } else {
                if (context.previous == IdentifierContext.NONE) {
                    emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
                    emitter.emit(Loc._SyntheticLoc(), 95);
                }
                emitter.emitField(context.loc, 181, info);
            }
        }
        return null;
    }

    @Override
    public Void visit(SObjectFieldInfo info, Context context) {
        // Stores go through the implementation's setValueMethod, with the field's byte-code name
        // pushed after the 95 as an extra operand.
        emitter.emit(context.loc, 95);
        emitter.push(context.loc, info.getByteCodeName());
        emitter.emit(context.loc, info.getImpl().getMethodsForEmit().setValueMethod());
        return null;
    }

    @Override
    public Void visit(VfComponentPropertyInfo info, Context context) {
        // Same shape as the SObject case, but the pushed operand is the property's name and the
        // setter comes from ComponentMethods.
        emitter.emit(context.loc, 95);
        emitter.push(context.loc, info.getName());
        emitter.emit(context.loc, ComponentMethods.vfPropSetter(info));
        return null;
    }

    @Override
    public Void visit(FlowInterviewPropertyInfo info, Context context) {
        // Unlike the VF case, no name is pushed, and the setter call carries a synthetic location.
        emitter.emit(context.loc, 95);
        emitter.emit(Loc._SyntheticLoc(), ComponentMethods.flowInterviewPropSetter(info));
        return null;
    }

    @Override
    public Void visit(AuraComponentPropertyInfo info, Context context) {
        // VariableValidateStoreVisitor marks stores to this kind, to list peels and to load-only
        // fields invalid through illegalStore.
        throw new UnsupportedOperationException("can't write components");
    }

    @Override
    public Void visit(SObjectListPeelInfo info, Context context) {
        throw new UnsupportedOperationException("can't write to list peels");
    }

    @Override
    public Void visit(LoadOnlyFieldInfo info, Context context) {
        throw new UnsupportedOperationException("Can not store to a load only field");
    }
}
