/*
 * Accumulates compilation errors in insertion order, so a phase can record many problems and then
 * inspect them or fail on the first. Instances come only from create(). Every add overload funnels
 * into the collection version.
 */
package apex.jorje.semantic.exception;

import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ErrorCollector {
    // Cannot use ImmutableList since we're mutating this collection
    private final List<CompilationException> errors = Lists.newArrayList();

    private ErrorCollector() {}

    public static ErrorCollector create() {
        return new ErrorCollector();
    }

    public void add(CompilationException... errs) {
        add(Arrays.asList(errs));
    }

    public void add(Collection<? extends CompilationException> errors) {
        this.errors.addAll(errors);
    }

    public void add(ErrorCollector other) {
        add(other.get());
    }

    public void throwIfAny() {
        if (!isEmpty()) {
            // Only the first recorded error is thrown; the later ones stay in the list.
            throw errors.get(0);
        }
    }

    public List<CompilationException> get() {
        // Returns the backing list itself, so callers see later additions, and changes made
        // through it affect this collector.
        return errors;
    }

    public boolean isEmpty() {
        return errors.isEmpty();
    }

    public void clear() {
        errors.clear();
    }
}
