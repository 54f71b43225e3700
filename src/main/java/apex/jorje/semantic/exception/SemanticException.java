/*
 * A compile error tied to a source location. The exception message is the printed location, a
 * colon and the error text, while the raw Loc and the text are also kept separately for callers.
 * Equality and hashing use only those two values, so two exceptions with the same place and text
 * compare equal and collapse into one in sets. A static helper turns a list of messages into
 * exceptions that share one location.
 */
package apex.jorje.semantic.exception;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.List;

public class SemanticException extends CompilationException {
    private final Loc loc;
    private final String error;

    public SemanticException(AstNode node, String error) {
        this(node.getLoc(), error);
    }

    public SemanticException(String error) {
        // With no node or location, a synthetic Loc is used, so the message still starts with a
        // printed location.
        this(Loc._SyntheticLoc(), error);
    }

    public SemanticException(Loc loc, String error) {
        super(
                PrinterUtil.get()
                        .getFactory()
                        .loc()
                        .print(loc, new PrintContext())
                        + ": "
                        + error);
        this.loc = loc;
        this.error = error;
    }

    /**
     * Lists.transform returns a lazy view: each SemanticException is built when it is read.
     * Repeated reads of one element therefore give new but equal instances, and later changes to
     * messages show through.
     */
    public static List<SemanticException> create(final Loc loc, List<String> messages) {
        return Lists.transform(messages, new Function<String, SemanticException>() {
            @Override
            public SemanticException apply(String message) {
                return new SemanticException(loc, message);
            }
        });
    }

    public Loc getLoc() {
        return loc;
    }

    public String getError() {
        return error;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SemanticException that = (SemanticException) o;
        return Objects.equal(loc, that.loc) &&
                Objects.equal(error, that.error);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(loc,
                error);
    }
}
