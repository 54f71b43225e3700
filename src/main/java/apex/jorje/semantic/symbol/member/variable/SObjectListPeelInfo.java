package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;

/**
 * A wrapper around a variable such that it yields the first SObject element from an SObject list or list of concrete
 * SObjects.
 *
 * example: a plain `Account` variable type is wrapped when provided `List<Account>` or `List<SObject>`.
 */
public class SObjectListPeelInfo implements Variable {
    private final TypeInfo elementType;
    private final Variable variable;

    /**
     * The assert is only checked when assertions are enabled; otherwise a non-list type reaches
     * getElementType unchecked.
     */
    public SObjectListPeelInfo(TypeInfo type, Variable variable) {
        // only an SObject list (concrete or reified) is valid
        assert SObjectTypeInfoUtil.isSObjectList(type);
        this.elementType = CollectionTypeInfoUtil.getElementType(type);
        this.variable = variable;
    }

    public String getName() {
        return variable.getName();
    }
    public Loc getLoc() {
        return variable.getLoc();
    }
    public TypeInfo getDefiningType() {
        return variable.getDefiningType();
    }
    /**
     * Reports no member kind of its own, unlike getType and the other getters, which all forward
     * to the wrapped variable.
     */
    public Type getMemberType() {
        return Type.NONE;
    }
    public Modifiers getModifiers() {
        return variable.getModifiers();
    }
    public <T> T accept(MemberVisitor<T> visitor) {
        return visitor.visit(this);
    }


    /**
     * This is the wrapped variable's type, not the list's type and not the peeled element type;
     * use getElementType for the element.
     */
    public TypeInfo getType() {
        return variable.getType();
    }
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        return visitor.visit(this, context);
    }


    public Variable getVariable() {
        return variable;
    }

    /**
     * The {@link TypeInfo} of the element peeled from the list, always an SObject
     */
    public TypeInfo getElementType() {
        return elementType;
    }
}
