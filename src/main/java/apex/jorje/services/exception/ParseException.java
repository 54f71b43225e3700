package apex.jorje.services.exception;

import apex.jorje.data.Loc;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

/**
 * A syntax error. The message is the printed loc, then ": ", then the error.
 */
public class ParseException extends CompilationException {
    private final Loc loc;
    private final String error;

    public ParseException(Loc loc, String error) {
        super(PrinterUtil.get().getFactory().loc().print(loc, new PrintContext()) + ": " + error);
        this.loc = loc;
        this.error = error;
    }

    public Loc getLoc() {
        return loc;
    }

    public String getError() {
        return error;
    }
}
