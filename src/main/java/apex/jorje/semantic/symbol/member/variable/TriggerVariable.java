/*
 * Pairs a trigger context variable's declared Apex type with the accessor method that reads it,
 * built by TriggerMethods.variable from an instance name and a return type.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.TriggerMethods;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class TriggerVariable {
    private final AsmMethod function;

    private final TypeInfo type;

    public TriggerVariable(String instance, TypeInfo targetType) {
        this(instance, targetType, targetType);
    }

    /**
     * The declared type and the accessor's return type may differ, for example List<Account> as
     * the declared type while the accessor returns an SObject list.
     */
    public TriggerVariable(String instance, TypeInfo targetType, TypeInfo methodReturnType) {
        this.function = TriggerMethods.variable(instance, methodReturnType);
        this.type = targetType;
    }

    public AsmMethod getFunction() {
        return function;
    }

    public TypeInfo getType() {
        return type;
    }
}
