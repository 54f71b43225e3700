/*
 * Models four JVM primitive types as fixed singletons that can be visited, report as resolved and
 * supply a type signature, while every other TypeInfo query except the basic type throws
 * UnsupportedOperationException.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class PrimitiveTypeInfo implements TypeInfo {
    public static final PrimitiveTypeInfo BOOLEAN = new PrimitiveTypeInfo(BasicType.BOOLEAN);
    public static final PrimitiveTypeInfo INTEGER = new PrimitiveTypeInfo(BasicType.INTEGER);
    public static final PrimitiveTypeInfo LONG = new PrimitiveTypeInfo(BasicType.LONG);
    public static final PrimitiveTypeInfo DOUBLE = new PrimitiveTypeInfo(BasicType.DOUBLE);

    private final String byteCodeName;
    private final BasicType basicType;

    private PrimitiveTypeInfo(BasicType basicType) {
        switch (basicType) {
            case INTEGER:
                this.byteCodeName = "I";
                break;
            case LONG:
                this.byteCodeName = "J";
                break;
            case DOUBLE:
                this.byteCodeName = "D";
                break;
            case BOOLEAN:
                this.byteCodeName = "Z";
                break;
            // Any other BasicType fails here, so adding a constant for another kind also needs a
            // case in this switch.
            default:
                throw new UnsupportedOperationException();
        }
        this.basicType = basicType;
    }

    @Override
    public BasicType getBasicType() {
        return basicType;
    }

    @Override
    public String getApexName() {
        throw new UnsupportedOperationException();
    }

    /**
     * The stored descriptor is not exposed as a byte code name; callers needing a primitive's JVM
     * form must use getTypeSignature.
     */
    @Override
    public String getByteCodeName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getByteCodeMethodName() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the one-letter descriptor, for example Z for BOOLEAN, which is the form JVM method
     * descriptors use.
     */
    @Override
    public String getTypeSignature() {
        return byteCodeName;
    }

    @Override
    public Namespace getNamespace() {
        throw new UnsupportedOperationException();
    }

    @Override
    public UnitType getUnitType() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MethodTable methods() {
        throw new UnsupportedOperationException();
    }

    @Override
    public FieldTable fields() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ParentTable parents() {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T accept(final TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Modifiers getModifiers() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TypeInfo getEnclosingType() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isResolved() {
        return true;
    }
}
