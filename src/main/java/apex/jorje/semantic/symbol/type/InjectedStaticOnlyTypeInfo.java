/*
 * Describes a type whose only content is a supplied field table. It reports itself as a global
 * final system class of object basic type with no methods and no enclosing type, and it is always
 * resolved. The single bytecodeName string serves as byte code name, byte code method name and
 * type signature alike, while parents come from the PARENT_OBJECT table obtained for this
 * instance.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class InjectedStaticOnlyTypeInfo implements TypeInfo {

    private final String apexName;
    private final String bytecodeName;
    private final FieldTable fieldTable;

    public InjectedStaticOnlyTypeInfo(String apexName, String bytecodeName, FieldTable fieldTable) {
        this.apexName = apexName;
        this.bytecodeName = bytecodeName;
        this.fieldTable = fieldTable;
    }

    @Override
    public BasicType getBasicType() {
        return BasicType.OBJECT;
    }

    @Override
    public String getApexName() {
        return apexName;
    }

    @Override
    public String getByteCodeName() {
        return bytecodeName;
    }

    @Override
    public String getByteCodeMethodName() {
        return bytecodeName;
    }

    @Override
    public String getTypeSignature() {
        return bytecodeName;
    }

    @Override
    public Namespace getNamespace() {
        return Namespace.SYSTEM;
    }

    @Override
    public UnitType getUnitType() {
        return UnitType.CLASS;
    }

    @Override
    public MethodTable methods() {
        // Method lookups always get the shared empty table, so only fields can be reached through
        // this type.
        return MethodTableImpl.EMPTY;
    }

    @Override
    public FieldTable fields() {
        return fieldTable;
    }

    @Override
    public ParentTable parents() {
        return InternalTypeInfos.PARENT_OBJECT.get(this);
    }

    @Override
    public <T> T accept(final TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Modifiers getModifiers() {
        return ModifiersConstants.GLOBAL_FINAL;
    }

    @Override
    public TypeInfo getEnclosingType() {
        // Null ends an EnclosingTypeIterable walk right after this type, so it behaves as a
        // top-level type.
        return null;
    }

    @Override
    public boolean isResolved() {
        return true;
    }
}
