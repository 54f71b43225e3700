/*
 * Emits bytecode that leaves a variable's value on the operand stack, choosing the sequence by the
 * variable's kind through visitor dispatch. Receivers are either pushed here (slot 0, or the
 * trigger instance) or assumed already pushed by the previous identifier, depending on
 * context.previous and on whether the member is static. SObject field chains share the branches
 * list. Each intermediate null-safe load records a null label, and those labels are placed after
 * the final access, so one visitor instance should serve a single load chain, visited from first
 * identifier to last.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ComponentMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.TriggerMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;

import com.google.common.collect.Lists;

import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class VariableEmitLoadVisitor implements VariableVisitor<Void> {
    private final Expression expression;
    private final Emitter emitter;

    /**
     * Labels are added by intermediate safe loads and placed at the final emitted SObject access;
     * the list is never cleared.
     */
    private final List<Label> branches;

    public VariableEmitLoadVisitor(Expression expression, Emitter emitter) {
        this.expression = expression;
        this.emitter = emitter;
        this.branches = Lists.newArrayList();
    }

    @Override
    public Void visit(LocalInfo info, VariableVisitor.Context context) {
        emitter.emitVar(context.loc, Opcodes.ALOAD, info.getPosition(emitter));
        return null;
    }

    @Override
    public Void visit(StandardFieldInfo info, VariableVisitor.Context context) {
        // A static field needs no receiver. An instance field with no preceding identifier reads
        // from slot 0; otherwise the receiver is already on the stack.
        if (info.getModifiers().has(ModifierTypeInfos.STATIC)) {
            emitter.emitField(context.loc, Opcodes.GETSTATIC, info);
        } else {
            if (context.previous == IdentifierContext.NONE) {
                // super/this case
                emitter.emitVar(context.loc, Opcodes.ALOAD, 0);
            }

            emitter.emitField(context.loc, Opcodes.GETFIELD, info);
        }

        return null;
    }

    /**
     * A property access is special cased and desugars to a getter method call.
     */
    @Override
    public Void visit(StandardPropertyInfo info, VariableVisitor.Context context) {
        // Static properties skip the receiver push, and both branches below rely on this choice.
        if (context.previous == IdentifierContext.NONE && !info.getModifiers().has(ModifierTypeInfos.STATIC)) {
            // super/this case
            emitter.emitVar(context.loc, Opcodes.ALOAD, 0);
        }

        if (!emitter.emitRawProperty()) {
            // prepare and invoke the property method on the target
            MethodInfo getter = info.getProperty().getGetter();
            // A proxy implementation, when the table has one, replaces the declared getter's own
            // method.
            MethodInfo getterImpl = emitter.getProxyMethodTable().get(context.loc, getter);
            AsmMethod asmMethod = getterImpl != null ? getterImpl.getAsmMethod() : getter.getAsmMethod();
            emitter.emit(context.loc, asmMethod);
        } else {
            // load the property's underlying field directly, without calling the getter
            FieldInfo field = info.getUnderlyingField();
            if (field.getModifiers().has(ModifierTypeInfos.STATIC)) {
                emitter.emitField(context.loc, Opcodes.GETSTATIC, field);
            } else {
                emitter.emitField(context.loc, Opcodes.GETFIELD, field);
            }
        }

        return null;
    }

    /**
     * Always pushes the trigger instance, whatever context.previous is, before reading the field.
     */
    @Override
    public Void visit(TriggerFieldInfo info, VariableVisitor.Context context) {
        // push trigger instance
        emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());

        // field access
        emitter.emitField(context.loc, Opcodes.GETFIELD, info);
        return null;
    }

    @Override
    public Void visit(TriggerPropertyInfo info, VariableVisitor.Context context) {
        // Only the raw instance path checks context.previous. The getter path always pushes the
        // trigger instance itself.
        if (!emitter.emitRawProperty()) {
            // push trigger instance
            emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());

            // prepare and invoke the property method on the trigger
            final AsmMethod property = info.getProperty().getGetter().getAsmMethod();
            emitter.emit(context.loc, property);
        } else {
            // load the property as a field directly, without calling the getter
            if (info.getModifiers().has(ModifierTypeInfos.STATIC)) {
                emitter.emitField(context.loc, Opcodes.GETSTATIC, info);
            } else {
                if (context.previous == IdentifierContext.NONE) {
                    // implicit trigger context, push trigger instance
                    emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
                }

                emitter.emitField(context.loc, Opcodes.GETFIELD, info);
            }
        }
        return null;
    }

    @Override
    public Void visit(SObjectFieldInfo info, Context context) {
        // Intermediate link in a chain: reads the field through the field's own implementation,
        // leaving the value as the receiver for the next link.
        if (!context.isLast) {
            // intermediate access in a chain: load the field value
            emitter.push(context.loc, info.getByteCodeName());
            emitter.emit(context.loc, info.getImpl().getMethodsForEmit().getValueMethod());

            // branch on null if invoked with safe access
            if (context.emitLast) {
                // DUP keeps a copy for IFNULL to consume. On null, the jump carries null to the
                // final access, where it becomes the chain's result.
                emitter.emit(context.loc, Opcodes.DUP);
                Label branch = new Label();
                emitter.emitJump(context.loc, Opcodes.IFNULL, branch);
                branches.add(branch);
            }

            return null;
        }

        // last access that is not emitted here: only push the field name
        if (context.isLast && !context.emitLast) {
            emitter.push(context.loc, info.getByteCodeName());
            return null;
        }

        final SObjectTypeInfo.MethodsForEmit methodsForEmit = SObjectTypeInfoUtil.getMethodsForEmit(info.getDefiningType());

        // this access is of the form `push(field) value(...)`
        switch (info.getCategory()) {
            case REGULAR:
                emitter.push(context.loc, info.getByteCodeName());
                emitter.emit(context.loc, methodsForEmit.getRegularValueMethod());
                break;

            case FOREIGN_KEY:
                emitter.push(context.loc, info.getByteCodeName());
                emitter.emit(context.loc, methodsForEmit.getValueMethod());
                break;

            case AGGREGATE:
                // this access is of the form `push(field) push(type) select(...)`
                assert SObjectTypeInfoUtil.isConcreteSObjectList(info.getType()): "this should be a concrete sobject list";
                TypeInfo type = CollectionTypeInfoUtil.getElementType(info.getType());

                // the element type of the list is passed along with the field name
                emitter.push(context.loc, info.getName());
                emitter.push(context.loc, type.getApexName());
                emitter.emit(context.loc, expression.getOptions().isListForEachStatement ? methodsForEmit.getAggregateForSelectMethod() : methodsForEmit.getAggregateMethod());
                break;
            default:
                throw new UnexpectedCodePathException();
        }

        // null branches from previous safe loads land here
        for (Label branch : branches) {
            emitter.emit(branch);
        }

        // A null list is replaced by a new empty list of the field's type, for example an empty
        // List<Contact>. A non-null list jumps past the construction.
        if (CollectionTypeInfoUtil.isList(info.getType())) {
            emitter.emit(context.loc, Opcodes.DUP);

            Label branch = new Label();
            // a non-null list skips the construction of an empty list below
            emitter.emitJump(context.loc, Opcodes.IFNONNULL, branch);

            emitter.emit(context.loc, Opcodes.POP);
            emitter.emitType(context.loc, Opcodes.NEW, info.getType());
            emitter.emit(context.loc, Opcodes.DUP);

            AsmMethod ctor = ObjectMethods.constructor(info.getType());
            emitter.emit(context.loc, ctor);
            emitter.emit(branch);

        } else if (info.getType().equals(TypeInfos.BOOLEAN)) {
            // if the load evaluates to null, provide apex `false`
            emitter.emit(context.loc, Opcodes.DUP);

            Label trueBranch = new Label();
            emitter.emitJump(context.loc, Opcodes.IFNONNULL, trueBranch);

            emitter.emit(context.loc, Opcodes.POP);
            emitter.push(context.loc, false);
            emitter.emitBox(TypeInfos.BOOLEAN);

            emitter.emit(trueBranch);
        }

        return null;
    }

    @Override
    public Void visit(VfComponentPropertyInfo info, Context context) {
        // Pushes the Apex name and then the name as arguments for the component getter.
        emitter.push(context.loc, info.getApexName());
        emitter.push(context.loc, info.getName());
        emitter.emit(context.loc, ComponentMethods.vfPropGetter(info));
        return null;
    }

    @Override
    public Void visit(FlowInterviewPropertyInfo info, Context context) {
        emitter.emit(Loc._SyntheticLoc(), ComponentMethods.flowInterviewPropGetter(info));
        return null;
    }

    @Override
    public Void visit(AuraComponentPropertyInfo info, Context context) {
        emitter.emit(Loc._SyntheticLoc(), ComponentMethods.auraPropGetter(info));
        return null;
    }

    /**
     * With a List<Account>, the first Account is taken from the list and becomes the target of the
     * wrapped variable's load, which is visited with the same context.
     */
    @Override
    public Void visit(SObjectListPeelInfo info, Context context) {
        // take the first element of the list, then load the wrapped variable from it
        emitter.push(context.loc, info.getElementType().getByteCodeName());
        emitter.emit(context.loc, ListMethods.getFirstSObjectBytecode());

        info.getVariable().accept(this, context);
        return null;
    }

    @Override
    public Void visit(LoadOnlyFieldInfo info, Context context) {
        // A null custom emitter makes this load emit nothing.
        if (info.getEmitter() != null) {
            info.getEmitter().emit(emitter, info, context);
        }
        return null;
    }
}
