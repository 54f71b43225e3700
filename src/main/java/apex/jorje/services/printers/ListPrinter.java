/*
 * Joins the printed elements of any iterable into one string. Each element goes to the wrapped
 * printer with the same context, in iteration order, so an element printer that records into the
 * context sees every element once.
 */
package apex.jorje.services.printers;

import java.util.Iterator;

/**
 * Prints the elements joined by the separator, with before and after around them. An empty list
 * prints "", without before and after.
 */
public class ListPrinter<T> implements Printer<Iterable<T>> {
    private final Printer<T> element;
    private final String separator;
    private final String before;
    private final String after;

    private ListPrinter(Printer<T> element, String separator, String before, String after) {
        this.element = element;
        this.separator = separator;
        this.before = before;
        this.after = after;
    }

    public static <T> Printer<Iterable<T>> create(Printer<T> element, String separator, String before, String after) {
        return new ListPrinter<T>(element, separator, before, after);
    }

    @Override
    public String print(Iterable<T> x, PrintContext ctx) {
        // The iterator is taken once and used both for the emptiness test and for printing, so the
        // iterable is walked a single time.
        Iterator<T> it = x.iterator();
        if (!it.hasNext()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(before);
        // The first element is written without a separator, so separators fall only between
        // elements: with separator ",", before "(" and after ")", the elements a, b, c print as
        // "(a,b,c)".
        sb.append(element.print(it.next(), ctx));
        while (it.hasNext()) {
            sb.append(separator).append(element.print(it.next(), ctx));
        }
        return sb.append(after).toString();
    }
}
