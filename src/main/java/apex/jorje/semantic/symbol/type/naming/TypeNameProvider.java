package apex.jorje.semantic.symbol.type.naming;

/**
 * Each type exposes three forms of its name, and TypeNameUtil builds parameterized names from the
 * first two.
 */
public interface TypeNameProvider {
    /**
     * Gets the human friendly name of the type
     * (ex: ConstraintDate)
     */
    String getApexName();

    /**
     * Gets the bytecode name of the type
     * (ex: SFDC/ConstraintDate)
     */
    String getByteCodeName();

    /**
     * Gets the type signature of the type
     * (ex: LSFDC/ConstraintDate;)
     */
    String getTypeSignature();
}
