/*
 * Gives map types key and value accessors on top of a parameterized wrapper of the built-in map
 * type, and supplies ready-made map types for common key and value pairs.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public interface MapTypeInfo extends GenericTypeInfo {
    /**
     * Interface constants are created once, when MapTypeInfo is first initialized, through
     * TypeInfoFactory.createMap with the key type first and the value type second.
     */
    public static final TypeInfo STRING_TO_STRING =
            TypeInfoFactory.createMap(ApexTypeInfo.STRING, ApexTypeInfo.STRING);
    public static final TypeInfo STRING_TO_SOBJECT =
            TypeInfoFactory.createMap(ApexTypeInfo.STRING, ApexTypeInfo.SOBJECT);
    public static final TypeInfo STRING_TO_OBJECT =
            TypeInfoFactory.createMap(ApexTypeInfo.STRING, ApexTypeInfo.OBJECT);
    public static final TypeInfo STRING_TO_ID =
            TypeInfoFactory.createMap(ApexTypeInfo.STRING, ApexTypeInfo.ID);
    public static final TypeInfo ID_TO_STRING =
            TypeInfoFactory.createMap(ApexTypeInfo.ID, ApexTypeInfo.STRING);
    public static final TypeInfo ID_TO_SOBJECT =
            TypeInfoFactory.createMap(ApexTypeInfo.ID, ApexTypeInfo.SOBJECT);

    public TypeInfo getKeyType();

    public TypeInfo getValueType();

    static class MapTypeInfoImpl extends ParameterizedTypeInfo implements MapTypeInfo {
        MapTypeInfoImpl(TypeInfo keyType, TypeInfo valueType) {
            // The argument list is fixed as [keyType, valueType], which is why the key and value
            // accessors read indexes 0 and 1.
            super(ApexTypeInfo.MAP, keyType, valueType);
        }

        @Override
        public TypeInfo getKeyType() {
            return getArgumentTypes().get(0);
        }

        @Override
        public TypeInfo getValueType() {
            return getArgumentTypes().get(1);
        }

        @Override
        public <T> T accept(TypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }
}
