/*
 * Chooses between a numbered version, printed as major.minor, and a version named by a request,
 * printed as its identifier's text.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.VersionRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints the version after Package.Version, e.g. 1.2 or Request.
 */
public class VersionRefPrinter implements Printer<VersionRef> {
    @Override
    public String print(VersionRef x, PrintContext ctx) {
        return x.match(new VersionRef.MatchBlock<String>() {
            @Override
            public String _case(VersionRef.StructuredVersion x) {
                // String concatenation converts both numbers, so major 1 and minor 2 give 1.2.
                return x.major + "." + x.minor;
            }

            @Override
            public String _case(VersionRef.RequestVersion x) {
                return x.request.value;
            }
        });
    }
}
