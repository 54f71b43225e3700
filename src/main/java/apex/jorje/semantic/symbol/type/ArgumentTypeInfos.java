package apex.jorje.semantic.symbol.type;

/**
 * Type parameters of the built-in generic types: T of List, Set and ListIterator, K and V of Map.
 */
public interface ArgumentTypeInfos {
    /**
     * A single T serves every one-parameter generic type.
     */
    ArgumentTypeInfo T = ArgumentTypeInfo.create("T");

    ArgumentTypeInfo K = ArgumentTypeInfo.create("K");

    ArgumentTypeInfo V = ArgumentTypeInfo.create("V");
}
