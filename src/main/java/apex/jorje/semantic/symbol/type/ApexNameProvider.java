/*
 * Declares accessors for a type's Apex name, byte code name and type signature.
 */
package apex.jorje.semantic.symbol.type;

public interface ApexNameProvider {
    String getApexName();

    String getByteCodeName();

    String getTypeSignature();
}
