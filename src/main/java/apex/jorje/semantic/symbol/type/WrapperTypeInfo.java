package apex.jorje.semantic.symbol.type;

/**
 * A "Wrapper" type info is one that has a java equivalent class that may be different in name from the one on TypeInfo
 */
public interface WrapperTypeInfo extends TypeInfo {
    /**
     * The Java class that backs this type; its name may differ from the type's own byte code name.
     */
    Class<?> getJavaType();
}
