package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.type.TypeInfo;

public interface FieldInfo extends Variable {

    /**
     * The type that compiled code should see.
     */
    TypeInfo getEmitType();

    /**
     * Name used in emitted code, which can differ from getName. For example, statics get a prefix.
     */
    String getByteCodeName();

    Object getValue();
}
