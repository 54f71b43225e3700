/*
 * Holds the one PrinterFactory the process shares, reached through get(), and a static shortcut
 * that prints a type reference with a throwaway context.
 */
package apex.jorje.services.printers;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.ast.TypeRefPrinter;

public class PrinterUtil {
    /**
     * Built eagerly when the class loads; with the private constructor this is the only instance.
     */
    private static final PrinterUtil INSTANCE = new PrinterUtil();
    private static final Printer<TypeRef> TYPE_REF = new TypeRefPrinter();

    private final PrinterFactory factory = new PrinterFactory();

    private PrinterUtil() {
    }

    public static PrinterUtil get() {
        return INSTANCE;
    }

    public PrinterFactory getFactory() {
        return factory;
    }

    /**
     * The type as written, e.g. List<Map<Id, Account>> or Foo.Bar[].
     */
    public static String print(TypeRef typeRef) {
        // A new PrintContext for each call, so nothing a type printer records carries over between
        // calls.
        return TYPE_REF.print(typeRef, new PrintContext());
    }
}
