package apex.jorje.semantic.symbol;

import java.util.List;

public interface GenericTypeInfo extends TypeInfo {

    /**
     * Type arguments in declaration order.
     */
    List<TypeInfo> getArgumentTypes();

    /**
     * @return the underlying type that is being parameterized, for example the 'List' part
     * of {@code List<String>}
     */
    TypeInfo getType();
}
