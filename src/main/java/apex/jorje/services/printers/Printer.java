package apex.jorje.services.printers;

/**
 * Prints a node as the Apex text it stands for.
 */
public interface Printer<T> {
    /**
     * ctx collects what printing finds. Printers that find nothing leave it untouched.
     */
    String print(T x, PrintContext ctx);
}
