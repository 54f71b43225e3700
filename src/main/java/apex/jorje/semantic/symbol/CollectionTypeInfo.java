/*
 * Descriptors for Set, List and Map, each built as a generic instance over the matching
 * ApexTypeInfo base together with its argument types. Each accessor reads an argument by its
 * position, in the order the constructor passed the arguments to super.
 */
package apex.jorje.semantic.symbol;

public interface CollectionTypeInfo extends TypeInfo {

    class SetTypeInfoImpl extends GenericTypeInfoImpl implements SetTypeInfo {
        public SetTypeInfoImpl(TypeInfo elementType) {
            super(ApexTypeInfo.SET, elementType);
        }

        @Override
        public TypeInfo getElementType() {
            // The single element type is argument 0.
            return getArgumentTypes().get(0);
        }
    }

    interface SetTypeInfo extends CollectionTypeInfo {
        TypeInfo getElementType();
    }

    class ListTypeInfoImpl extends GenericTypeInfoImpl implements ListTypeInfo {
        public ListTypeInfoImpl(TypeInfo elementType) {
            super(ApexTypeInfo.LIST, elementType);
        }

        @Override
        public TypeInfo getElementType() {
            // The single element type is argument 0.
            return getArgumentTypes().get(0);
        }
    }

    interface ListTypeInfo extends CollectionTypeInfo {
        TypeInfo getElementType();
    }

    class MapTypeInfoImpl extends GenericTypeInfoImpl implements MapTypeInfo {
        public MapTypeInfoImpl(TypeInfo keyType, TypeInfo valueType) {
            super(ApexTypeInfo.MAP, keyType, valueType);
        }

        @Override
        public TypeInfo getKeyType() {
            // The key is argument 0, matching the (keyType, valueType) order passed to super.
            return getArgumentTypes().get(0);
        }

        @Override
        public TypeInfo getValueType() {
            // The value is argument 1; for Map<Id, String> this returns STRING.
            return getArgumentTypes().get(1);
        }
    }

    interface MapTypeInfo extends CollectionTypeInfo {
        TypeInfo getKeyType();
        TypeInfo getValueType();
    }
}
