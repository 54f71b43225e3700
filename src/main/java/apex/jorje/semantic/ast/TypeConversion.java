/*
 * Emits JVM bytecode that converts a value already on the operand stack from one Apex type to
 * another, and reports through Conversion whether conversion code was emitted and whether a
 * CHECKCAST is still needed. emit tests its cases in a fixed order: an Object target, equivalent
 * types, an SObject list to an SObject, String-to-Id collections and maps, then a table keyed on
 * the source and target basic types, and finally a plain cast. emitOrCheckCast wraps emit and adds
 * the CHECKCAST itself, so a caller that only needs the value in the new type can call it alone.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.DoubleMethods;
import apex.jorje.semantic.bcl.IdMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.LongMethods;
import apex.jorje.semantic.bcl.StringMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.Version;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * Stateless holder of static bytecode helpers; each call works only on the Emitter it is given.
 */
public class TypeConversion {

    /**
     * Emits the conversion, then a CHECKCAST to newType for the CAST and YES_CAST results; YES and
     * NO leave the stack as emit left it.
     */
    public static void emitOrCheckCast(Loc loc, Emitter emitter, TypeInfo oldType, TypeInfo newType) {
        if (emit(loc, emitter, oldType, newType).emitCheckCast()) {
            emitter.emitType(loc, Opcodes.CHECKCAST, newType);
        }
    }

    /**
     * Expects a value of oldType on top of the stack and leaves a value of newType in its place;
     * the caller must act on the returned Conversion. The one label is the skip target for the
     * null-guarded cases. Each of those cases binds it once, and a null source is left on the
     * stack untouched, so null converts to null.
     */
    public static Conversion emit(Loc loc, Emitter emitter, TypeInfo oldType, TypeInfo newType) {
        final Label branch = new Label();

        // Checked first, so even an Object-to-Object pair returns YES or YES_CAST rather than NO;
        // below V164 the result also asks for a CHECKCAST to Object.
        if (TypeInfoEquivalence.isEquivalent(newType, TypeInfos.OBJECT)) {
            // Anything is an instance of object
            return emitter.getApplicableVersion().isGreaterThanOrEqual(Version.V164) ?
                Conversion.YES : Conversion.YES_CAST;
        }
        // Equivalent types need neither code nor a cast.
        if (TypeInfoEquivalence.isEquivalent(oldType, newType)) {
            return Conversion.NO;
        }
        // A list of SObjects assigned to a single SObject. DUP plus IFNULL skips the call for a
        // null list; otherwise the target type name is pushed, and the list method's result
        // replaces the list on the stack.
        if (SObjectTypeInfoUtil.isSObjectList(oldType) && newType.getBasicType() == BasicType.SOBJECT) {
            emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
            emitter.emitJump(Loc._SyntheticLoc(), Opcodes.IFNULL, branch);
            emitter.push(loc, newType.getByteCodeName());
            emitter.emit(loc, ListMethods.getFirstSObjectBytecode());
            emitter.emit(branch);
            return Conversion.YES;
        }
        // String collections, or maps with String values, becoming Id ones. The duplicate and the
        // pushed type name go to the instanceOf call and its result is popped. The original
        // reference therefore stays on the stack, and no cast is requested.
        if (isCollectionStringToId(oldType, newType) || isMapStringToId(oldType, newType)) {
            emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
            emitter.push(Loc._SyntheticLoc(), newType.getByteCodeName());
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.instanceOf());
            emitter.emit(Loc._SyntheticLoc(), Opcodes.POP);
            return Conversion.YES;
        }
        // Numeric widening and narrowing. Cases that call a boxed-value method sit between the
        // DUP/IFNULL guard and the label. Cases that use a raw JVM opcode unbox, convert and rebox
        // inside that guard. Example: an Integer 7 to Long runs DUP, IFNULL not taken, unbox to
        // int 7, I2L to long 7, box to a Long.
        switch (oldType.getBasicType()) {
            case DOUBLE:
                switch (newType.getBasicType()) {
                    case INTEGER:
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.emit(loc, DoubleMethods.intValue());
                        emitter.emit(branch);
                        return Conversion.YES;
                    case LONG:
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.unbox(oldType);
                        emitter.emit(loc, Opcodes.D2L);
                        emitter.box(newType);
                        emitter.emit(branch);
                        return Conversion.YES;
                    case DECIMAL:
                        // No null guard is emitted for Decimal targets; the value, null or not,
                        // goes straight to the called method.
                        emitter.emit(loc, DecimalMethods.valueOfNullOkDouble());
                        return Conversion.YES;
                    default:
                        break;
                }
                break;
            case INTEGER:
                switch (newType.getBasicType()) {
                    case DOUBLE:
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.unbox(oldType);
                        emitter.emit(loc, Opcodes.I2D);
                        emitter.box(newType);
                        emitter.emit(branch);
                        return Conversion.YES;
                    case LONG:
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.unbox(oldType);
                        emitter.emit(loc, Opcodes.I2L);
                        emitter.box(newType);
                        emitter.emit(branch);
                        return Conversion.YES;
                    case DECIMAL:
                        emitter.emit(loc, DecimalMethods.valueOfNullOk());
                        return Conversion.YES;
                    default:
                        break;
                }
                break;
            case LONG:
                switch (newType.getBasicType()) {
                    case INTEGER:
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.emit(loc, LongMethods.intValue());
                        emitter.emit(branch);
                        return Conversion.YES;
                    case DOUBLE:
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.unbox(oldType);
                        emitter.emit(loc, Opcodes.L2D);
                        emitter.box(newType);
                        emitter.emit(branch);
                        return Conversion.YES;
                    case DECIMAL:
                        emitter.emit(loc, DecimalMethods.valueOfLong());
                        return Conversion.YES;
                    default:
                        break;
                }
                break;
            case DECIMAL:
                switch (newType.getBasicType()) {
                    case DOUBLE:
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.emit(loc, DecimalMethods.doubleValue());
                        emitter.emit(branch);
                        return Conversion.YES;
                    case INTEGER:
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.emit(loc, DecimalMethods.intValue());
                        emitter.emit(branch);
                        return Conversion.YES;
                    case LONG:
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.emit(loc, DecimalMethods.longValue());
                        emitter.emit(branch);
                        return Conversion.YES;
                    default:
                        break;
                }
                break;
            // Date to DateTime is the only Date conversion; other targets fall through to CAST.
            case DATE:
                switch (newType.getBasicType()) {
                    case DATE_TIME:
                        emitter.emit(loc, DateTimeMethods.newInstance());
                        return Conversion.YES;
                    default:
                        break;
                }
                break;
            // The type of the null literal: only an Id target gets a call; every other target
            // returns NO, so no cast is emitted for null.
            case NULL:
                switch (newType.getBasicType()) {
                    case ID:
                        emitter.emit(loc, IdMethods.valueOfNullOk());
                        return Conversion.YES;
                    default:
                        return Conversion.NO;
                }
            case ID:
                switch (newType.getBasicType()) {
                    case STRING:
                        emitter.emit(loc, StringMethods.valueOfId());
                        return Conversion.YES;
                    default:
                        break;
                }
                break;
            case STRING:
                switch (newType.getBasicType()) {
                    case ID:
                        emitter.emit(loc, IdMethods.valueOfNullOk());
                        return Conversion.YES;
                    default:
                        break;
                }
                break;
            // Object source: Id uses the same call as String to Id. The listed scalar targets push
            // the target's bytecode name and hand both values to the runtime convert method. Any
            // other target reaches the final CAST.
            case OBJECT:
                switch (newType.getBasicType()) {
                    case ID:
                        emitter.emit(loc, IdMethods.valueOfNullOk());
                        return Conversion.YES;
                    case DATE:
                    case DATE_TIME:
                    case DECIMAL:
                    case DOUBLE:
                    case INTEGER:
                    case LONG:
                    case STRING:
                        emitter.push(loc, newType.getByteCodeName());
                        emitter.emit(loc, SystemMethods.convert());
                        return Conversion.YES;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // A pair not handled above gets no conversion code, only a request for a CHECKCAST, which
        // emitOrCheckCast or the caller must add.
        return Conversion.CAST;
    }

    /**
     * True when oldType is a collection of String and either newType is a Set of Id or both are
     * Lists with Id elements. For example, List<String> to Set<Id> or to List<Id> matches, while
     * Set<String> to List<Id> does not.
     */
    private static boolean isCollectionStringToId(TypeInfo oldType, TypeInfo newType) {
        return (((CollectionTypeInfoUtil.isList(oldType) && CollectionTypeInfoUtil.isList(newType))
                || CollectionTypeInfoUtil.isSet(newType))
                && CollectionTypeInfoUtil.isCollection(oldType)
                && TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getElementType(oldType), TypeInfos.STRING)
                && TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getElementType(newType), TypeInfos.ID));

    }

    /**
     * Matches only when both types are maps whose value types are String and Id respectively; key
     * types are not compared.
     */
    private static boolean isMapStringToId(TypeInfo oldType, TypeInfo newType) {
        return (oldType.getBasicType() == BasicType.MAP
                && newType.getBasicType() == BasicType.MAP
                && TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getValueType(oldType), TypeInfos.STRING)
                && TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getValueType(newType), TypeInfos.ID));

    }

    /**
     * Result of emit. The first flag says conversion code was emitted; the second says a CHECKCAST
     * to the target is still needed. NO means nothing at all was emitted.
     */
    public enum Conversion {
        YES(true, false),
        NO(false, false),
        CAST(false, true),
        YES_CAST(true, true);

        private final boolean emittedConversion;
        private final boolean emitCheckCast;

        Conversion(boolean emittedConversion, boolean emitCheckCast) {
            this.emittedConversion = emittedConversion;
            this.emitCheckCast = emitCheckCast;
        }

        public boolean isEmittedConversion() {
            return this.emittedConversion;
        }

        public boolean emitCheckCast() {
            return this.emitCheckCast;
        }

    }
}
